/*
 * Reports an install to the server for the ApkReceiver's package, using the ad id and track id
 * stored under that package name in the "download" prefs. Nothing is sent if no ad id was stored
 * for the package.
 */
package com.valneno.pointwall;

import android.content.Context;
import android.text.TextUtils;

import com.ads.tracking.PrefsStore;
import com.download.task.HttpRequester;
import com.download.task.SdkCore;

final class InstallReportTask implements Runnable {
  final ApkReceiver receiver;
  private final Context context;

  InstallReportTask(ApkReceiver receiver, Context context) {
    this.receiver = receiver;
    this.context = context;
  }

  public final void run() {
    PrefsStore prefs = new PrefsStore(context, "download");
    // Keys are the package name with "id" or "track" appended, matching what is read for the track
    // below.
    String adId = prefs.getValue(receiver.packageName + "id");
    if (TextUtils.isEmpty(adId))
      return;
    String trackId = prefs.getValue(receiver.packageName + "track");
    String reqUrl = "http://new.wall.adsdk.example/index.php/api/sdk/clickedandroid/installed?";
    String param = SdkCore.buildCommonParams() + "&ad_id=" + adId + "&track_id=" + trackId + "&";
    HttpRequester.sendRequest(reqUrl, param, true);
  }
}
