package com.valneno.pointwall;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;

/**
 * 上报监听服务打开的应用
 */
final class SendOpenTask implements Runnable {
	final AppStartListenService service;
	private final String packageName;

	SendOpenTask(AppStartListenService service, String packageName) {
		this.service = service;
		this.packageName = packageName;
	}

	public final void run() {
		HttpRequester.sendRequest("http://wx.mob.adwall.example/index.php/api/sdk/clickedandroid/open?",
				SdkCore.buildCommonParams() + "&packagename=" + packageName + "&", true);
	}
}
