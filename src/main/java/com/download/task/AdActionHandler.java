/*
 * Turns an ad click, given as JSON, into one of three actions: launch the app when its package is
 * installed, install the cached APK when one exists under the ad subject's file name, or start a
 * download task otherwise. The installed branch also posts a status message (what 7, rate 100,
 * status 4) to the caller's handler, and it may restart activation tracking, throttled by
 * timestamps kept in a preferences store. The static lastDownloadTime is shared by every call and
 * limits how often new downloads start.
 */
package com.download.task;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.ads.tracking.PackageUtils;
import com.ads.tracking.PrefsStore;
import com.valneno.pointwall.util.LogUtil;
import com.valneno.pointwall.NetworkReceiver;
import com.valneno.pointwall.QSdkManager;
import com.valneno.pointwall.data.AdItem;
import com.valneno.pointwall.util.AppLauncher;
import com.valneno.pointwall.util.StorageDirs;
import com.valneno.pointwall.util.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告动作处理器：负责下载、打开、激活流程的核心逻辑
 */
public final class AdActionHandler {

	/**
	 * Time in milliseconds of the last started download; the initial zero lets the first request
	 * through at once.
	 */
	private static long lastDownloadTime = 0L;

	/**
	 * 处理点击广告事件
	 */
	public static void handleAd(String adJson, final Handler handler, final Context ctx) {
		try {
			// A missing required key (ad_id, ad_subject, package_name or download_url) throws
			// JSONException, and the whole click is dropped after the stack trace is printed.
			JSONObject adInfo = new JSONObject(adJson);
			final String adId = adInfo.getString("ad_id");
			final String adSubject = adInfo.getString("ad_subject");
			final String packageName = adInfo.getString("package_name");
			final String downloadUrl = adInfo.getString("download_url");

			String tipsText = adInfo.has("tips_text") ? adInfo.getString("tips_text") : "";
			String trackId = adInfo.has("track_id") ? adInfo.getString("track_id") : "";
			// Optional keys fall back to defaults, and time_need defaults to "2".
			String timeNeed = adInfo.has("time_need") ? adInfo.getString("time_need") : "2";

			AdItem adObj = new AdItem();
			adObj.adId = adId;
			adObj.setAdName(adSubject);
			adObj.setPackageName(packageName);
			adObj.setTrackId(trackId);
			adObj.setDownloadUrl(downloadUrl);
			adObj.setTipsText(tipsText);
			adObj.setTimeNeedText(timeNeed);

			// 已安装：直接打开应用
			if (PackageUtils.isInstalled(ctx, packageName)) {
				handler.post(new ToastRunnable(tipsText, ctx));

				JSONObject msg = new JSONObject();
				msg.put("rate", 100);
				msg.put("status", 4);
				msg.put("adid", adId);

				Message logMsg = new Message();
				logMsg.what = 7;
				logMsg.obj = msg.toString();
				handler.sendMessage(logMsg);

				Intent launchIntent = ctx.getPackageManager().getLaunchIntentForPackage(packageName);
				if (launchIntent != null) {
					launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					ctx.startActivity(launchIntent);
				}

				// 激活检查
				PrefsStore launchPrefs = new PrefsStore(ctx, "qumiactan");
				// Activation runs at most once per 20 seconds per ad. For example, a stored time
				// 15000 ms ago skips it, while one 25000 ms ago passes, and the stored time is
				// refreshed before activation starts.
				long lastLaunchTime = launchPrefs.getLong("" + adId + "acttime");
				LogUtil.i("QDownManager", "1");
				if (System.currentTimeMillis() - lastLaunchTime >= 20000) {
					LogUtil.i("QDownManager", "2");
					PrefsStore tmpStore = new PrefsStore(ctx, "qumiactan");
					tmpStore.putLong("" + adId + "acttime", System.currentTimeMillis());

					// When the dcflg flag is set, a second timestamp under the acttimeann key must
					// also be more than 30 seconds old; this method only reads that key and never
					// writes it.
					if (QSdkManager.dcflg) {
						LogUtil.i("QDownManager", "3");
						PrefsStore acPrefs = new PrefsStore(ctx, "qumiactan");
						long annTime = acPrefs.getLong(adId + "acttimeann");
						if (System.currentTimeMillis() - annTime > 30000) {
							LogUtil.i("QDownManager", "4");
							PackageUtils.startActivation(handler, adId, trackId, packageName, adSubject, timeNeed, ctx);
						}
					} else {
						LogUtil.i("QDownManager", "11");
						PackageUtils.startActivation(handler, adId, trackId, packageName, adSubject, timeNeed, ctx);
					}
				}
			}
			// 已缓存：直接安装
			else if (PackageUtils.isCached(ctx, adSubject)) {
				// The cached file path is the APK directory plus the ad subject, which is the same
				// name isCached was asked about.
				AppLauncher.installApk(packageName, StorageDirs.getApkDir(ctx) + adSubject, ctx);
			}
			// 需要下载
			else {
				if (!NetworkReceiver.isNetworkAvailable) {
					ToastHelper.showToast(ctx, "网络不可用");
					return;
				}

				// Downloads are matched by ad name, not by package, so two ads with the same
				// subject count as duplicates.
				for (int i = 0; i < TaskRegistry.tasks.size(); i++) {
					DownloadInfo dInfo = (DownloadInfo) TaskRegistry.tasks.get(i);
					if (dInfo.getAdInfo().getAdName().equals(adSubject)) {
						ToastHelper.showToast(ctx, "该应用已存在于下载列表");
						return;
					}
				}

				ToastHelper.showToast(ctx, "准备下载，请稍后");
				// A request within 10 seconds of the last started download still shows the
				// preparing toast, but it starts no task and leaves the timer unchanged.
				if (System.currentTimeMillis() - lastDownloadTime > 10000) {
					DownloadTask dlTask = new DownloadTask(adObj, handler, ctx);
					dlTask.start();
					lastDownloadTime = System.currentTimeMillis();
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
