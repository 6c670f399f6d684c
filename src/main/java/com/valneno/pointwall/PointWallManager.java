/*
 * Holds the single point wall instance. It keeps the host's context and handler, registers the ad
 * action and package-added receivers, and initializes QSdkManager from the given Bundle or from
 * saved prefs. Tasks and receivers in the package reach back through its package-private fields:
 * mHandler for results, isLoading and downloadThread for downloads, and fetchTask for list
 * refreshes. It also shows download progress as one notification per ad and forwards list results
 * to a DataRequestCallback. destroy unregisters both receivers and clears the instance, so the
 * next getInstance builds a new one.
 */
package com.valneno.pointwall;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.ads.tracking.PrefsStore;
import com.common.lib.util.ThreadPools;
import com.valneno.pointwall.util.StorageDirs;
import com.qm.lo.inter.DataRequestCallback;
import com.qm.lo.inter.PointCallback;
import com.qm.lo.utils.CustomAdBean;

import java.io.File;

public class PointWallManager {
	final String TAG = PointWallManager.class.getSimpleName();
	/**
	 * Set by getInstance and cleared by destroy.
	 */
	public static PointWallManager instance;
	Handler mHandler;
	/**
	 * Read by AdActionReceiver before starting a DownloadTask; this class only gives it its
	 * initial false.
	 */
	boolean isLoading = false;
	Context mContext;
	private DataRequestCallback mCallback;
	public PointCallback mPointCallback;
	private final String pointFailMsg = "获取积分失败";
	private AdActionReceiver adReceiver;
	private PackageAddedReceiver packageReceiver;
	DownloadTask downloadThread;
	/**
	 * Created with the instance and reused for each qm_ad_getdata broadcast.
	 */
	Runnable fetchTask = new FetchAdListTask(this);

	private PendingIntent pendingIntent;
	private Notification notification;
	private NotificationManager notificationManager;

	private PointWallManager(Context mContext, Handler mHandler, Bundle meta) {
		this.mHandler = mHandler;
		this.mContext = mContext;
		StorageDirs.createDirectories(mContext);

		// 初始化消息
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		// Starting tap target is an empty intent, replaced once a download reaches 100.
		this.pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
				PendingIntent.FLAG_ONE_SHOT);
		notificationManager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = android.R.drawable.stat_sys_download_done;
		notification.tickerText = "下载";

		adReceiver = new AdActionReceiver(this);

		IntentFilter filter = new IntentFilter();
		filter.addAction("qm_ad_click");
		filter.addAction("qm_ad_download");
		filter.addAction("qm_ad_jfq_point");
		filter.addAction("qm_ad_getdata");
		// Priority 1000 places this receiver ahead of lower-priority ones when these actions are
		// sent as ordered broadcasts.
		filter.setPriority(1000);
		mContext.registerReceiver(adReceiver, filter);

		packageReceiver = new PackageAddedReceiver(this);
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("android.intent.action.PACKAGE_ADDED");
		// PACKAGE_ADDED broadcasts carry a package: URI, so the filter matches only with this
		// scheme.
		filter2.addDataScheme("package");
		mContext.registerReceiver(packageReceiver, filter2);
		String appId = meta.getString("appId");
		String appSec = meta.getString("appSec");
		String userId = meta.getString("userId");
		PrefsStore userPrefs = new PrefsStore(mContext, "user_info");
		// With no appId in meta the saved one is used. If none was saved, the constructor returns
		// here with the receivers already registered but without calling QSdkManager.init.
		if (TextUtils.isEmpty(appId)) {
			if (TextUtils.isEmpty(userPrefs.getValue("appId")))
				return;
			appId = userPrefs.getValue("appId");
			appSec = userPrefs.getValue("appSec");
		}
		if (TextUtils.isEmpty(userId))
			QSdkManager.init(mContext, appId, appSec);
		else
			QSdkManager.init(mContext, appId, appSec, "", userId);
	}

	/**
	 * Later calls return the first instance and ignore their arguments until destroy clears it.
	 */
	public static PointWallManager getInstance(Context mContext,
			Handler mHandler, Bundle meta) {
		if (instance == null) {
			instance = new PointWallManager(mContext, mHandler, meta);
		}
		return instance;
	}

	public final void setCallback(DataRequestCallback callback) {
		this.mCallback = callback;
	}

	public final void updateProgress(int progress, String adId) {
		CustomAdBean adBean = findAdById(adId);
		if (adBean == null) {
			return;
		}
		notification.setLatestEventInfo(mContext, "正在下载"
				+ adBean.getAd_subject(), "已完成：" + progress + "%", pendingIntent);
		// The notification id is the ad id parsed as an integer, so each ad keeps its own
		// notification; a non-numeric id throws NumberFormatException.
		notificationManager.notify(Integer.valueOf(adBean.getAd_id())
				.intValue(), notification);
		// At 100 the same notification id is reused for a completion notice whose tap opens the
		// downloaded file with the APK mime type.
		if (progress == 100) {
			// 点击的意图ACTION是安装
			Intent intent = new Intent();
			File f = new File(StorageDirs.getDiyDir(mContext)
					+ adBean.getAd_subject());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
			intent.setAction("android.intent.action.VIEW");
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			this.pendingIntent = PendingIntent.getActivity(mContext, 0, intent,
					0);
			notification.setLatestEventInfo(mContext,
					"下载完成 " + adBean.getAd_subject(), null, pendingIntent);
			notificationManager.notify(Integer.valueOf(adBean.getAd_id())
					.intValue(), notification);
		}
	}

	/**
	 * Linear search of the shared list that returns the first match, or null when no ad matches.
	 */
	static CustomAdBean findAdById(String adId) {
		for (CustomAdBean bean : AppStartListenService.customList) {
			if (adId.equals(bean.getAd_id())) {
				return bean;
			}
		}
		return null;
	}

	void openApp(CustomAdBean adBean) {
		Intent intent = mContext.getPackageManager()
				.getLaunchIntentForPackage(adBean.getPackage_name());
		if (intent != null) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}

		// 已激活数据上报
		ThreadPools.executor.execute(new ReportActivatedTask(this, adBean));

		// 设置步骤
		String adId = adBean.getAd_id();
		String trackId = adBean.getTrack_id();
		// Both reports are queued even when the app has no launch intent.
		ThreadPools.executor.execute(new ReportStepTask(this, adId, trackId));
	}

	void reportInstalled(String adId, String trackId) {
		ThreadPools.executor.execute(new ReportInstalledTask(this, adId, trackId));
	}

	public final void notifyAdListLoaded() {
		if (mCallback != null)
			mCallback.onSuccess(AppStartListenService.customList);
	}

	public final void notifyLoadFailed(String errorMsg) {
		if (mCallback != null)
			mCallback.onFailed(errorMsg);
	}

	public final void destroy() {
		mContext.unregisterReceiver(adReceiver);
		mContext.unregisterReceiver(packageReceiver);
		instance = null;
	}
}
