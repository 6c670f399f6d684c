/*
 * Tracks connectivity in the static isNetworkAvailable flag, which AdActionHandler reads before it
 * starts a download. When a network becomes available and the download state is 1, each registered
 * download is restarted with its ad and handler, and its old entry is removed from the registry.
 */
package com.valneno.pointwall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.download.task.DownloadInfo;
import com.download.task.DownloadTask;
import com.download.task.TaskRegistry;

/**
 * 网络状态广播接收器：监听网络连接状态变化
 */
public class NetworkReceiver extends BroadcastReceiver {

	/**
	 * Starts false, so AdActionHandler refuses downloads until a broadcast reports an available
	 * network.
	 */
	public static boolean isNetworkAvailable = false;

	@SuppressWarnings("deprecation")
	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

			if (netInfo == null || !netInfo.isAvailable()) {
				isNetworkAvailable = false;
			} else {
				isNetworkAvailable = true;

				// 检查是否需要重启下载
				if (DownloadTask.downloadState == 1) {
					for (int i = 0; i < TaskRegistry.tasks.size(); i++) {
						DownloadInfo task = (DownloadInfo) TaskRegistry.tasks.get(i);
						DownloadTask newTask = new DownloadTask(
								task.getAdInfo(), task.getHandler(), context);
						newTask.start();
						// Stepping i back after each removal keeps the loop from skipping the
						// entry that shifts into position i.
						TaskRegistry.tasks.remove(i--);
					}
				}
			}
		}
	}
}
