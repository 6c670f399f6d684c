/*
 * Runs two server steps in order on one worker thread. First it asks for pending awards and, if
 * the first entry has a log id, claims it by running AwardPointTask inline. Then it reads the
 * user's total points and sends them as message 8. A non-success state or a JSON error in the
 * first step does not stop the second step, but an empty first reply returns at once.
 */
package com.valneno.pointwall;

import android.os.Message;
import android.text.TextUtils;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;
import com.valneno.pointwall.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FetchAwardTask implements Runnable {
  final PointWallManager owner;

  FetchAwardTask(PointWallManager owner) {
    this.owner = owner;
  }

  public final void run() {
    String reqUrl = "http://wx.mob.adsdk.example/index.php/androidwall/point/getaward?";
    String reqParam = SdkCore.buildCommonParams();
    String result = HttpRequester.sendRequest(reqUrl, reqParam, true);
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
        JSONArray data = new JSONArray(obj.getString("data"));
        // isNull(0) is already true for an empty array, and only the first award entry is claimed
        // per run.
        if (!data.isNull(0) && data.length() != 0) {
          JSONObject award = data.getJSONObject(0);
          String logId = award.getString("log_id");
          String current = award.getString("point");
          LogUtil.i(owner.TAG, "current:" + current);
          if (!TextUtils.isEmpty(logId)) {
            // run() is called directly, so the claim finishes on this thread before the total is
            // fetched below.
            new AwardPointTask(owner, logId, current).run();
          }
        }

      } else {
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = obj.getString("errorMessage");
        owner.mHandler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // 获取积分
    String data = HttpRequester.sendSignedRequest("http://exp.adsdk.example/api/sdk/wallboard/point/get?", SdkCore.buildCommonParams());
    if (TextUtils.isEmpty(data)) {
      Message msg = Message.obtain();
      msg.what = 6;
      msg.obj = "网络连接失败，无法获取积分";
      owner.mHandler.sendMessage(msg);
      return;
    }
    try {
      JSONObject obj = new JSONObject(data);
      String state = obj.getString("state");
      if (state.equals("success")) {
        // data is reused, and from here it holds the inner point object's JSON text.
        data = obj.getString("data");
        JSONObject pointObj = new JSONObject(data);
        String total = pointObj.getString("point");
        if (!TextUtils.isEmpty(total)) {
          Message msg = Message.obtain();
          msg.what = 8;
          msg.obj = total;
          owner.mHandler.sendMessage(msg);
          LogUtil.i(owner.TAG, "total:" + total);
        }
      } else {
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = obj.getString("errorMessage");
        owner.mHandler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
