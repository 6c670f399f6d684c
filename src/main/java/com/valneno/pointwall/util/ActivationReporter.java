/*
 * Background thread that tells the server a promoted app was opened. It looks up the ad id and
 * track id saved under the app's package name in the download prefs and reads an activation count
 * for that ad. It then sends them with SdkCore's common parameters through HttpRequester.
 */
package com.valneno.pointwall.util;

import android.content.Context;
import android.text.TextUtils;

import com.ads.tracking.PrefsStore;
import com.download.task.HttpRequester;
import com.download.task.SdkCore;

final class ActivationReporter extends Thread {
    private final Context context;
    private final String appPackage;

    ActivationReporter(Context context, String appPkg) {
        this.context = context;
        this.appPackage = appPkg;
    }

    @Override
    public final void run() {
        PrefsStore downloadPrefs = new PrefsStore(context, "download");
        String adId = downloadPrefs.getValue(appPackage + "id");
        PrefsStore activationPrefs = new PrefsStore(context, "qumiactan");
        int actCount = activationPrefs.getInt(adId + "actcount");

        // Returns before any request when no ad id was saved for this package; the count lookup
        // above still runs, with a key built from null.
        if (TextUtils.isEmpty(adId)) return;
        String url = "http://api.adhost.example/index.php/api/sdk/clickedandroid/actived?";
        StringBuilder str = new StringBuilder(SdkCore.buildCommonParams());
        str.append("&ad_id=").append(adId)
           .append("&active_count=").append(actCount)
           .append("&track_id=").append(downloadPrefs.getValue(appPackage + "track"))
           .append("&");
        HttpRequester.sendRequest(url, str.toString(), true);
    }
}
