/*
 * Builds the app's storage layout: four folders, cache, apk, pointwall and diy, under a qumi
 * folder. Its root is external storage when that is mounted and the app's internal files directory
 * otherwise. The state is checked on each call, so paths from different calls can point to
 * different roots if storage is mounted or removed in between. Every getter returns a path ending
 * in a slash, so callers append file names directly, as in getPointwallDir plus android.zip.
 */
package com.valneno.pointwall.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public final class StorageDirs {
    public static void createDirectories(Context context) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            // mkdirs also creates the qumi parent, so the folders can be made in any order.
            if (!new File(Environment.getExternalStorageDirectory() + "/qumi/cache/").exists()) {
                new File(Environment.getExternalStorageDirectory() + "/qumi/cache/").mkdirs();
            }
    
            if (!new File(Environment.getExternalStorageDirectory() + "/qumi/apk/").exists()) {
                new File(Environment.getExternalStorageDirectory() + "/qumi/apk/").mkdirs();
            }
    
            if (!new File(Environment.getExternalStorageDirectory() + "/qumi/pointwall/").exists()) {
                new File(Environment.getExternalStorageDirectory() + "/qumi/pointwall/").mkdirs();
            }
    
            if (!new File(Environment.getExternalStorageDirectory() + "/qumi/diy/").exists()) {
                new File(Environment.getExternalStorageDirectory() + "/qumi/diy/").mkdirs();
            }
        } else {
            // Same four folders inside the internal files directory, matching the getters'
            // fallback.
            if (!new File(context.getFilesDir() + "/qumi/cache/").exists()) {
                new File(context.getFilesDir() + "/qumi/cache/").mkdirs();
            }
     
            if (!new File(context.getFilesDir() + "/qumi/apk/").exists()) {
                new File(context.getFilesDir() + "/qumi/apk/").mkdirs();
            }
    
            if (!new File(context.getFilesDir() + "/qumi/pointwall/").exists()) {
                new File(context.getFilesDir() + "/qumi/pointwall/").mkdirs();
            }
                
            if (!new File(context.getFilesDir() + "/qumi/diy/").exists()) {
                new File(context.getFilesDir() + "/qumi/diy/").mkdirs();
            }
        }
    }

    /**
     * Example: with storage mounted, this is the external root followed by /qumi/apk/.
     */
    public static String getApkDir(Context context) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            return Environment.getExternalStorageDirectory() + "/qumi/apk/";
        }
        return context.getFilesDir() + "/qumi/apk/";
    }

    public static String getPointwallDir(Context context) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            return Environment.getExternalStorageDirectory() + "/qumi/pointwall/";
        }
        return context.getFilesDir() + "/qumi/pointwall/";
    }

    public static String getDiyDir(Context context) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            return Environment.getExternalStorageDirectory() + "/qumi/diy/";
        }
        return context.getFilesDir() + "/qumi/diy/";
    }
}
