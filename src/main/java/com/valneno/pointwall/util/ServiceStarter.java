/*
 * Starts one of two services, AppStartListenService when ShowActivity.mAssetManager is null and
 * PyS otherwise, handing it the ad JSON as a string extra.
 */
package com.valneno.pointwall.util;

import android.content.Context;
import android.content.Intent;

import com.valneno.pointwall.AppStartListenService;
import com.valneno.pointwall.ShowActivity;
import com.qm.pw.PyS;

public final class ServiceStarter {
    //need student_id parameter
    public static void startListenService(Context context, final String adJson) {
        Intent service = null;
        if (ShowActivity.mAssetManager == null) {
            service = new Intent(context, AppStartListenService.class);
        } else {
            service = new Intent(context, PyS.class);
        }
        // The receiving service must read the JSON under this key.
        service.putExtra("student_id", adJson);
        context.startService(service);
    }
}
