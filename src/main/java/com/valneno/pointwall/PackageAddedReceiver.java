package com.valneno.pointwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qm.lo.utils.CustomAdBean;

/**
 * 自定义广告的应用安装完成后上报
 */
final class PackageAddedReceiver extends BroadcastReceiver {
	final PointWallManager owner;

	PackageAddedReceiver(PointWallManager owner) {
		this.owner = owner;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		String packageName = intent.getDataString().substring(8);
		for (CustomAdBean bean : AppStartListenService.customList) {
			if (packageName.equals(bean.getPackage_name())) {
				owner.reportInstalled(bean.getAd_id(), bean.getTrack_id());
				break;
			}
		}
	}
}
