/*
 * Worker thread that fetches a fresh archive into android1.zip through FileDownloader. On success
 * it swaps that file in as android.zip, unpacks it into the point wall directory and saves the
 * unpack time. A result of -1 with no local android.zip left posts message 0 to the
 * AssetUnzipper's handler, which shows a toast; other results do nothing.
 */
package com.valneno.pointwall.util;

import android.content.Context;
import android.os.Message;

import com.ads.tracking.PrefsStore;
import com.download.task.FileDownloader;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;

final class DownloadThread extends Thread {
    final AssetUnzipper updater;
    private Context context;

    public DownloadThread(AssetUnzipper assetUpdate, Context context) {
        this.updater = assetUpdate;
        this.context = context;
    }

    @Override
    public final void run() {
        File zipFile1 = new File(StorageDirs.getPointwallDir(context) + "android1.zip");
        File zipFile = new File(StorageDirs.getPointwallDir(context) + "android.zip");
        File androidFile = new File(StorageDirs.getPointwallDir(context) + "android");
        FileDownloader fileDownloader = new FileDownloader();
        int downloadResult = fileDownloader.download(context, "http://api.adhost.example/Androidwall/android01.zip" , "qumi/pointwall/", "android1.zip");
        if (downloadResult == 0) {
            if (zipFile.exists()) {
                    zipFile.delete();
                    androidFile.delete();
            }
            //将下载的android1.zip改名为android.zip
            zipFile1.renameTo(zipFile);
             try {
                  ZipUtil.unzip(zipFile, StorageDirs.getPointwallDir(context));
                  new PrefsStore(context, "savedtime").putLong("lastunziptime", System.currentTimeMillis());
             } catch (ZipException e) {
                   e.printStackTrace();
             } catch (IOException e) {
                   e.printStackTrace();
             }
        } else if (downloadResult == -1) {
            if (!zipFile.exists()) {
                 Message message = new Message();
                 message.what = 0;
                 // The context travels in obj because ToastHandler needs it to build the toast on
                 // the handler's thread.
                 message.obj = context;
                 updater.handler.sendMessage(message);
            }
        }

    }
}
