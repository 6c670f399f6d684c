package com.valneno.pointwall;

import android.view.View;

/**
 * 重新加载按钮：与有网络时的 onCreate 一样建立积分墙
 */
final class ButtonClickListener implements View.OnClickListener {
	final ShowActivity activity;

	ButtonClickListener(ShowActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View v) {
		activity.showWall();
	}
}
