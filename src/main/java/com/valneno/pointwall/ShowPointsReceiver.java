package com.valneno.pointwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.download.task.EarnManager;

/**
 * 积分广播：show_point 查询、spend 消费、add 奖励（数量在 point 中）
 */
final class ShowPointsReceiver extends BroadcastReceiver {
	final AppStartListenService service;

	ShowPointsReceiver(AppStartListenService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int point = intent.getIntExtra("point", 0);
		if ("show_point".equals(action)) {
			QSdkManager.getsdkInstance().showpoints(EarnManager.earnNotifier);
		} else if ("spend".equals(action)) {
			QSdkManager.getsdkInstance().spendPoints(EarnManager.earnNotifier, point);
		} else if ("add".equals(action)) {
			QSdkManager.getsdkInstance().awardPoints(EarnManager.earnNotifier, point);
		}
	}
}
