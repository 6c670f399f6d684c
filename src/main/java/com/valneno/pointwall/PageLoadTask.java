package com.valneno.pointwall;

import com.valneno.pointwall.util.SonListStore;

/**
 * 保存取得的广告列表
 */
final class PageLoadTask implements Runnable {
	final ShowActivity activity;
	private final String data;

	PageLoadTask(ShowActivity activity, String data) {
		this.activity = activity;
		this.data = data;
	}

	public final void run() {
		new SonListStore(activity.that).saveData(data);
	}
}
