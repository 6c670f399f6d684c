/*
 * Starts the system installer for a downloaded APK, and opens an installed app by package name
 * while starting an ActivationReporter for it.
 */
package com.valneno.pointwall.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;

public final class AppLauncher {
    /**
     * Static and shared: holds the package passed to the latest installApk call that got past
     * startActivity.
     */
    public static String packageName = null;

    public static void installApk(final String packageName, final String fileName, final Context context) {
        File file = new File(fileName);
        Intent intent = new Intent("android.intent.action.VIEW");
        // Needed because the context may not be an Activity, and Android requires a new task when
        // starting one from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
        AppLauncher.packageName = packageName;
    }

    public static void launchApp(final String packageName, final Context context) {
        if (packageName != null) {
            
            try {
                Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launchIntent != null)
                    context.startActivity(launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                // Runs whether or not a launch intent was found; only an exception, such as from
                // startActivity, skips it and shows the toast instead.
                new ActivationReporter(context, packageName).start();
            } catch (Exception ex) {
                Toast.makeText(context, "没有安装" , Toast.LENGTH_LONG).show();
                ex.printStackTrace();
            }
        }
    }

}
