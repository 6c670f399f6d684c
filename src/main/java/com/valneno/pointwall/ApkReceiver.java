/*
 * Reacts to package install and removal broadcasts. An install is followed up only when the
 * package equals the one AppLauncher recorded: the install is reported on a pool thread, the app
 * is launched, the recorded name is cleared, and the saved ad data is looked up so the listen
 * service can be started with it. A removal of any package is only reported.
 */
package com.valneno.pointwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.ads.tracking.PackageUtils;
import com.ads.tracking.PrefsStore;
import com.common.lib.util.ThreadPools;
import com.valneno.pointwall.util.AppLauncher;
import com.valneno.pointwall.util.ServiceStarter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用安装/卸载广播接收器：监听包安装和卸载事件
 */
public class ApkReceiver extends BroadcastReceiver {
	String action = "";
	String packageName;
	Context receiverContext;
	private Handler mHandler = new ToastHandler(this);

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context ctx, Intent intent) {
		receiverContext = ctx;

		if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
			// 包已安装
			action = "add";
			// The data string has the form package:<name>, so dropping the first 8 characters, the
			// length of that prefix, leaves the package name.
			packageName = intent.getDataString().substring(8);
			if (!packageName.equals(AppLauncher.packageName)) {
				return;
			}
			ThreadPools.executor.execute(new InstallReportTask(this, ctx));
			AppLauncher.launchApp(packageName, ctx);
			// Once the recorded name is cleared, a repeat broadcast for the same package no longer
			// matches and is ignored.
			AppLauncher.packageName = null;
			checkActive(ctx, packageName);
			PackageUtils.reportModify(action, packageName);
		} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
			// 包已卸载
			action = "remove";
			packageName = intent.getDataString().substring(8);
			PackageUtils.reportModify(action, packageName);
		}
	}

	/**
	 * 检查是否需要激活任务
	 */
	public void checkActive(Context ctx, String pkgName) {
		PrefsStore pStore = new PrefsStore(ctx, "download");
		// Ad data is read from the download store through entries keyed by package; without a
		// saved id there is nothing to track, so no service is started.
		String adId = pStore.getValue(packageName + "id");
		if (TextUtils.isEmpty(adId)) {
			return;
		}

		if (!TextUtils.isEmpty(pStore.getValue(pkgName + "tips"))) {
			// A saved tips text is sent as message 16 to the receiver's own handler.
			Message msg = new Message();
			msg.what = 16;
			msg.obj = pStore.getValue(pkgName + "tips");
			mHandler.sendMessage(msg);
		}

		try {
			// A JSONException here only skips starting the service; the tips message has already
			// been sent.
			JSONObject msg = new JSONObject();
			msg.put("adid", adId);
			msg.put("adname", pStore.getValue(pkgName + "name"));
			msg.put("adpackagename", pkgName);
			msg.put("adtrackid", pStore.getValue(pkgName + "track"));
			msg.put("timeneed", pStore.getValue(pkgName + "time"));
			ServiceStarter.startListenService(ctx, msg.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
