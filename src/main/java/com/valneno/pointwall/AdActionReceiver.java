/*
 * Dispatches four custom broadcast actions onto the manager it was built with. A click looks up
 * the ad's track id in the shared AppStartListenService.customList and reports it. A download
 * opens the app if it is installed, installs an already downloaded file if one exists, or else
 * starts a DownloadTask unless one is running. A point action runs FetchAwardTask, and a data
 * action reruns the manager's fetchTask. All network work is handed to ThreadPools.executor so
 * that onReceive returns quickly.
 */
package com.valneno.pointwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

import com.ads.tracking.PackageUtils;
import com.common.lib.util.ThreadPools;
import com.valneno.pointwall.util.AppLauncher;
import com.valneno.pointwall.util.LogUtil;
import com.valneno.pointwall.util.StorageDirs;
import com.qm.lo.utils.CustomAdBean;

import java.io.File;
import java.util.Iterator;

final class AdActionReceiver extends BroadcastReceiver {
  /**
   * Manager whose context, handler, loading flag and download thread this receiver reads and
   * writes.
   */
  final PointWallManager owner;
  AdActionReceiver(PointWallManager owner)
  {
    this.owner = owner;
  }

  public final void onReceive(Context context, Intent intent)
  {
    if (intent.getAction().equals("qm_ad_click")) {
      LogUtil.i(owner.TAG, "CLICK_ACTION");
      String adId = intent.getStringExtra("adId");
      CustomAdBean adBean;
      // Stays null when no ad in the list has this id, and the click is still reported with that
      // null.
      String trackId = null;
      for (Iterator iterator = AppStartListenService.customList.iterator(); iterator.hasNext(); ) {
        adBean = (CustomAdBean) iterator.next();
        if (adId.equals(adBean.getAd_id())) {
          trackId = adBean.getTrack_id();
          break;
        }
      }
      ThreadPools.executor.execute(new ReportClickTask(owner, adId, trackId));
    }	else if (intent.getAction().equals("qm_ad_download")) {
      LogUtil.i(owner.TAG, "DOWNLOAD_ACTION");
      String adId = intent.getStringExtra("adId");
      // Unlike the click branch, this uses the manager's shared lookup, which returns null when
      // the id is not in the list.
      CustomAdBean adBean = PointWallManager.findAdById(adId);
      String packageName = adBean.getPackage_name();
      String adSubject = adBean.getAd_subject();
      if (PackageUtils.isInstalled(owner.mContext, packageName)) {
        owner.openApp(adBean);
      } else {
        // The file is looked for at the storage dir plus the ad subject, the same path whose
        // containment FetchAdListTask checks when building the list.
        if (new File(StorageDirs.getDiyDir(owner.mContext) + adSubject).exists()) {
          AppLauncher.installApk(packageName, StorageDirs.getDiyDir(owner.mContext) + adSubject, owner.mContext);
        }	else {
          // Only one DownloadTask runs at a time: while isLoading is set, the handler gets message
          // 5 instead.
          if (!owner.isLoading) {
            owner.downloadThread = new DownloadTask(owner, owner.mContext, adBean);
            owner.downloadThread.start();
          } else  {
            owner.mHandler.sendEmptyMessage(5);
          }
        }
      }
    }	else if (intent.getAction().equals("qm_ad_jfq_point")) {
      LogUtil.i(owner.TAG, "POINT_ACTION");
      try {
        ThreadPools.executor.execute(new FetchAwardTask(owner));
      } catch (Exception ex) {
        ex.printStackTrace();
        Message msg = Message.obtain();
        msg.obj = "获取积分失败";
        msg.what = 6;
        owner.mHandler.sendMessage(msg);
      }
    } else if (intent.getAction().equals("qm_ad_getdata")) {
      LogUtil.i(owner.TAG, "GET_DATA");
      ThreadPools.executor.execute(owner.fetchTask);
    }
  }
}
