/*
 * Makes sure the unpacked android folder exists in the point wall directory, and refreshes it over
 * time. A missing folder is rebuilt from the android.zip asset, read through
 * ShowActivity.mAssetManager when set and the context otherwise. A missing asset hands the job to
 * a DownloadThread. Afterwards the saved last-unzip time decides between unpacking the asset again
 * and downloading a fresh archive.
 */
package com.valneno.pointwall.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Handler;

import com.ads.tracking.PrefsStore;
import com.valneno.pointwall.ShowActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.zip.ZipException;

public final class AssetUnzipper {
    /**
     * Created on whichever thread builds this object, which therefore needs a Looper;
     * DownloadThread posts its failure message here.
     */
    Handler handler = new ToastHandler(this);

    public final void unpackAssets(final Context context) {
        PrefsStore prefsStore = new PrefsStore(context, "savedtime");
        long time = prefsStore.getLong("lastunziptime");
        File zipFile = new File(StorageDirs.getPointwallDir(context) + "android.zip");
        File androidFile = new File(StorageDirs.getPointwallDir(context) + "android");
        AssetManager assetManager;
        if (ShowActivity.mAssetManager == null)
            assetManager = context.getAssets();
        else
            assetManager = ShowActivity.mAssetManager;
        if (!androidFile.exists()) {
            try {
                if (!zipFile.exists())
                        ZipUtil.copyFile(assetManager.open("android.zip"),StorageDirs.getPointwallDir(context) + "android.zip");
                ZipUtil.unzip(zipFile, StorageDirs.getPointwallDir(context));
                prefsStore.putLong("lastunziptime", System.currentTimeMillis());
            } catch (ZipException zipe) {
                zipe.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

                // Compares exact class names, so only a plain FileNotFoundException, not a
                // subclass, starts the download.
                if (e.getClass().getName().equals(FileNotFoundException.class.getName())) {
                    //扔给后台下载
			new com.valneno.pointwall.util.DownloadThread(this, context).start();
                }
            }
        }
        
        // Uses the time read at the start, so an unzip just above does not change the branch.
        // Example: a saved time 25 minutes old gives 1,500,000 ms, above the 1,200,000 ms limit,
        // and starts a download.
        if (time == 1111111111L) {
                try {
                      ZipUtil.copyFile(assetManager.open("android.zip"), StorageDirs.getPointwallDir(context)+ "android.zip");
                      ZipUtil.unzip(zipFile, StorageDirs.getPointwallDir(context));
                      prefsStore.putLong("lastunziptime", System.currentTimeMillis());
                } catch (IOException e) {
                    e.printStackTrace();
                }
         } else if (System.currentTimeMillis() - time > 20 * 60 * 1000L)  {
            new DownloadThread(this, context).start();
         }
    }
}
