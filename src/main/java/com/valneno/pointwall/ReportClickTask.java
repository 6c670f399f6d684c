/*
 * Sends the clicked event for an ad as a signed request and logs the reply, also writing an empty
 * reply to the error log. AdActionReceiver queues it for each click broadcast.
 */
package com.valneno.pointwall;

import android.text.TextUtils;
import android.util.Log;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;
import com.valneno.pointwall.util.LogUtil;

final class ReportClickTask implements Runnable {
  final PointWallManager owner;
  private final String adId;
  private final String trackId;

  ReportClickTask(PointWallManager owner, String adId, String trackId) {
    this.owner = owner;
    this.adId = adId;
    this.trackId = trackId;
  }

  public final void run() {
    String reqUrl = "http://apt.adsdk.example/api/sdk/cloud/stat/clicked?";
    // A null trackId, from an ad not found in the list, is appended as the text "null".
    String params = SdkCore.buildCommonParams() + "&ad_id=" + adId + "&track_id=" + trackId + "&from=wallboard&";
    String result = HttpRequester.sendSignedRequest(reqUrl, params);
    LogUtil.i(owner.TAG, "click action".concat(String.valueOf(result)));
    if (TextUtils.isEmpty(result))
      Log.e("error", "click action连接服务器失败");
  }
}
