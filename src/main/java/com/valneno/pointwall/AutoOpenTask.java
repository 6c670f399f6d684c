package com.valneno.pointwall;

import android.content.Intent;

import com.valneno.pointwall.data.PromoTitleHolder;

/**
 * 扫描体验时长；有 str_to_listen 规则时，每 timinterval 分钟依次打开规则中的应用，间隔 appinterval 秒
 */
final class AutoOpenTask implements Runnable {
	final AppStartListenService service;

	AutoOpenTask(AppStartListenService service) {
		this.service = service;
	}

	public final void run() {
		service.scanAndCalculate();
		if (service.packageRules.isEmpty()) {
			return;
		}
		long waited = 2000L * ++service.counter;
		if (service.pendingIndex < service.packageRules.size()) {
			if (waited >= service.appIntervalSec * 1000L) {
				service.counter = 0;
				service.pendingName = ((PromoTitleHolder) service.packageRules
						.get(service.pendingIndex++)).getTitle();
				Intent launch = service.serviceContext.getPackageManager()
						.getLaunchIntentForPackage(service.pendingName);
				if (launch != null) {
					launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					service.serviceContext.startActivity(launch);
					service.sendOpenToServer(service.pendingName);
				}
			}
		} else if (waited >= service.timeIntervalMs) {
			// 开始新一轮
			service.counter = 0;
			service.pendingIndex = 0;
		}
	}
}
