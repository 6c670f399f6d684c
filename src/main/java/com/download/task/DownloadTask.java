/*
 * Holds the shared state of one ad download, filled from the AdItem at construction. start runs
 * DownloadStartThread, which spawns the SegmentThreads, and all of them update this object's
 * counters, status JSON and handler. reportEvent picks the click thread: 0 means before the
 * download, and any other value means downloaded.
 */
package com.download.task;

import android.content.Context;
import android.os.Handler;

import java.util.Timer;

import org.json.JSONObject;

import com.valneno.pointwall.data.AdItem;
import com.valneno.pointwall.util.StorageDirs;

public final class DownloadTask {
	/*下载状态：1 下载中，2 已完成*/
	public static int downloadState = 0;
	
	int statusJ = 0;
	int statusL = 3;
	int statusM = 4;
	int failedMessage = 5;
	String downloadUrl;
	AdItem adInfo;
	String saveDir;
	Context context;
	Handler handler;
	String adId;
	String trackId;
	String adKeyPrefix;
	int threadCount;
	int length;//文件总大小
	int finishedCount = 0;//下载完成线程计数
	int downloadedBytes = 0;//下载完成字节数
	int progressPercent;//进度描述(%)
	JSONObject statusJson;
	Timer timer;

	public DownloadTask(AdItem adInfo, Handler handler, Context context) {
		this.context = context;
		this.adInfo = adInfo;
		adId = adInfo.adId;
		trackId = adInfo.getTrackId();
		adKeyPrefix = adInfo.getPackageName();
		downloadUrl = adInfo.getDownloadUrl();
		saveDir = StorageDirs.getApkDir(context);
		this.handler = handler;
		// One thread by default; this value decides how DownloadStartThread splits the byte range.
		threadCount = 1;
		this.context = context;
	}

	public final void start() {
		new DownloadStartThread(this).start();
	}

	protected final void reportEvent(int i) {
		if (i == 0) {
			new ClickBeforeThread(this).start();
		} else {
			new ClickDownloadedThread(this).start();
		}
	}

}
