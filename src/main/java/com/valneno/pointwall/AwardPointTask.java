/*
 * Claims one award record on the server and, on success, passes the point amount to the manager's
 * handler as message 7. FetchAwardTask runs it inline with the log id and point value from the
 * first award entry. An empty reply sends message 6 with a text, while a non-success state or
 * unparsable JSON sends nothing.
 */
package com.valneno.pointwall;

import android.os.Message;
import android.text.TextUtils;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

final class AwardPointTask implements Runnable {
  final PointWallManager owner;
  private final String logId;
  private final String point;

  AwardPointTask(PointWallManager owner, String logId, String point) {
    this.owner = owner;
    this.logId = logId;
    this.point = point;
  }

  public final void run() {
    String awardUrl = "http://exp.adsdk.example/api/sdk/wallboard/point/awardpoint?";
    String param = SdkCore.buildCommonParams() + "&log_id=" + logId;
    String result = HttpRequester.sendSignedRequest(awardUrl, param);
    if (TextUtils.isEmpty(result)) {
      Message msg = Message.obtain();
      msg.what = 6;
      msg.obj = "网络连接失败，无法获取积分";
      owner.mHandler.sendMessage(msg);
      return;
    }
    try {
      JSONObject obj = new JSONObject(result);
      String state = obj.getString("state");
      if (state.equals("success")) {
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = point;
        owner.mHandler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
