/*
 * Holds the ad, the thread count and the UI handler of a download paused by lost network;
 * SegmentThread fills one in and adds it to TaskRegistry.tasks, and later finds it by its ad's
 * package name to remove it.
 */
package com.download.task;

import android.os.Handler;

import com.valneno.pointwall.data.AdItem;

public final class DownloadInfo {
	private AdItem adInfo;
	private int threadCount;
	private Handler handler;

	public final AdItem getAdInfo() {
		return adInfo;
	}

	public final void setAdInfo(AdItem adInfo) {
		this.adInfo = adInfo;
	}

	public final void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public final Handler getHandler() {
		return handler;
	}

	public final void setHandler(Handler handler) {
		this.handler = handler;
	}
}
