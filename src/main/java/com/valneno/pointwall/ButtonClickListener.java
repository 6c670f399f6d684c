package com.valneno.pointwall;

import android.view.View;

import com.valneno.pointwall.util.AssetUnzipper;
import com.valneno.pointwall.util.StorageDirs;

import java.io.File;

/**
 * 重新加载按钮：与有网络时的 onCreate 一样建立积分墙
 */
final class ButtonClickListener implements View.OnClickListener {
	final ShowActivity activity;

	ButtonClickListener(ShowActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.that.setContentView(activity.createLayout(activity.that));
		if (!new File(StorageDirs.getPointwallDir(activity.that) + "android").exists()) {
			new AssetUnzipper().unpackAssets(activity.that);
		}
		activity.fetchAdList();
		activity.setupWebView();
	}
}
