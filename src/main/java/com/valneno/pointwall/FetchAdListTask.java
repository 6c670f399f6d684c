/*
 * Downloads the ad list and rebuilds the shared AppStartListenService.customList from it, then
 * signals the manager's handler. An empty reply or malformed top-level JSON sends message 2. A
 * non-success state sends message 10 with the server's errorMessage, and success sends message 9
 * after the list is refilled. Each entry is parsed on its own, so one with a missing field is
 * skipped without stopping the rest.
 */
package com.valneno.pointwall;

import android.os.Message;
import android.text.TextUtils;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;
import com.valneno.pointwall.util.LogUtil;
import com.valneno.pointwall.util.StorageDirs;
import com.qm.lo.utils.CustomAdBean;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FetchAdListTask implements Runnable {
  final PointWallManager owner;

  FetchAdListTask(PointWallManager owner) {
    this.owner = owner;
  }

  public final void run() {
    String reqUrl = "http://apt.adsdk.example/api/sdk/cloud/get?";
    String reqParam = SdkCore.buildCommonParams() + "&from=wallboard";
    String result = HttpRequester.sendSignedRequest(reqUrl, reqParam);
    //返回结果
    if (TextUtils.isEmpty(result)) {
      owner.mHandler.sendEmptyMessage(2);
      return;
    }
    try {
      JSONObject obj = new JSONObject(result);
      String state = obj.getString("state");
      if (state.equals("success")) {
        // The data field is read as a string and parsed as an array; a value that is not an array
        // throws into the outer catch and gives message 2.
        JSONArray array = new JSONArray(obj.getString("data"));
        LogUtil.d(owner.TAG, "data list.size=" + array.length());
        //清空原有广告并添加新广告
        AppStartListenService.customList.clear();
        //填装广告封装类
        for (int i = 0; i < array.length(); i++) {
          JSONObject item = (JSONObject) array.get(i);
          // Per-item try: a JSONException from any getString skips only this ad, and the bean is
          // added only after every field is set.
          try {
            CustomAdBean bean = new CustomAdBean();
            bean.setAd_id(item.getString("ad_id"));
            bean.setAd_subject(item.getString("ad_subject"));
            // The subject names a file under the storage dir. An entry whose subject would resolve
            // outside it, for example "../x.apk", is dropped before the rest is read.
            if (!isInsideDir(String.valueOf(StorageDirs.getDiyDir(owner.mContext)), bean.getAd_subject())) {
              continue;
            }
            bean.setAd_summary(item.getString("ad_summary"));
            bean.setCopyright(item.getString("copyright"));
            String cpa_term = item.getString("cpa_term");
            // A cpa_term other than these three leaves the bean's term unset rather than failing
            // the item.
            if (cpa_term.equals("active")) {
              bean.setCpa_term("激活");
            } else if (cpa_term.equals("investment")) {
              bean.setCpa_term("投资");
            } else if (cpa_term.equals("register")) {
              bean.setCpa_term("注册");
            }
            bean.setDescription(item.getString("description"));
            bean.setDownload_url(item.getString("download_url"));
            bean.setFile_size(item.getString("file_size"));
            bean.setIcon_url(item.getString("icon_url"));
            bean.setPackage_name(item.getString("package_name"));
            bean.setPoint(item.getString("point"));
            bean.setPoint_unit(item.getString("point_unit"));
            bean.setTrack_id(item.getString("track_id"));
            // screenshots is also read as a string and parsed as its own array.
            JSONArray screenshots = new JSONArray(item.getString("screenshots"));
            List<String> shotList = new ArrayList<String>();
            for (int k = 0; k < screenshots.length(); k++) {
              shotList.add(screenshots.getString(k));
            }
            bean.setScreenshots(shotList);
            AppStartListenService.customList.add(bean);
          } catch (JSONException e1) {
            e1.printStackTrace();
          }
        }
        // Sent once after the loop, even if every item was skipped and the list ends empty.
        owner.mHandler.sendEmptyMessage(9);
        LogUtil.i(owner.TAG, "AppStartListenService.customList="
                + AppStartListenService.customList.size());
      } else {
        Message msg = new Message();
        msg.what = 10;
        msg.obj = obj.getString("errorMessage");
        owner.mHandler.sendMessage(msg);
      }
    } catch (JSONException e) {
      e.printStackTrace();
      owner.mHandler.sendEmptyMessage(2);
    }
  }

  /**
   * Returns true only when dir+name, after canonicalization resolves ".." and symlinks, starts
   * with dir's canonical path plus a separator. For example, dir "/sd/diy/" with name "a.apk"
   * gives "/sd/diy/a.apk", which is true, while "../a.apk" gives "/sd/a.apk", which is false. The
   * name is appended with no separator of its own. An empty name resolves to dir itself and is
   * rejected, and any IOException counts as outside.
   */
  private static boolean isInsideDir(String dir, String name) {
    try {
      String base = new File(dir).getCanonicalPath();
      String target = new File(dir + name).getCanonicalPath();
      return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    } catch (IOException e) {
      return false;
    }
  }
}
