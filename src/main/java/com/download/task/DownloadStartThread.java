/*
 * Starts a download: it sets the shared state to downloading, seeds the status JSON with the ad id
 * and status 2, and sends a GET request to learn the file size. On HTTP 200 it reports the
 * pre-download click, preallocates a .tmp file in the save directory and splits the byte range
 * among task.threadCount SegmentThread instances. Any exception cancels the task timer and sends
 * the task's failure message to its handler.
 */
package com.download.task;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

final class DownloadStartThread extends Thread {
	final DownloadTask task;

	DownloadStartThread(DownloadTask downloadTask) {
		super();
		this.task = downloadTask;

	}

	@Override
	public final void run() {
		DownloadTask.downloadState = 1;
		try {
			task.statusJson = new JSONObject();
			task.statusJson.put("adid", task.adId);
			task.statusJson.put("status", 2);
			URL url = new URL(task.downloadUrl);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setRequestMethod("GET");
			connection.setConnectTimeout(8000);
			connection.setReadTimeout(8000);
			if (connection.getResponseCode() == 200) {
				task.reportEvent(0);
				task.length = connection.getContentLength();
				File file = inSaveDir(task.adInfo.getAdName() + ".tmp");
				RandomAccessFile randomAccessFile = new RandomAccessFile(file,
						"rwd");
				try {
					if (task.length >= 0) { // -1: 服务器未给出长度，由分段线程读到结尾
						randomAccessFile.setLength(task.length);
					}
				} finally {
					randomAccessFile.close();
				}
				// For example, length 10 with 3 threads gives tdlen 3 and the ranges 0-2, 3-5 and
				// 6-9, because the last thread takes the remainder. With length -1 and one thread,
				// endIndex becomes -2, which SegmentThread turns into an open-ended Range.
				int tdlen = task.length / task.threadCount;
				for (int i = 0; i < task.threadCount; i++) {
					int startIndex = i * tdlen;
					int endIndex = (i + 1) * tdlen - 1;
					if (i == task.threadCount - 1) {
						endIndex = task.length - 1;
					}
					new SegmentThread(task, startIndex, endIndex, i).start();
				}
			}
			// A non-200 response starts no segments and sends no failure message; it only
			// disconnects.
			connection.disconnect();
		} catch (Exception e) {
			if (task.timer != null) {
				task.timer.cancel();
			}
			task.handler.sendEmptyMessage(task.failedMessage);
			e.printStackTrace();
		}
	}

	private File inSaveDir(String name) throws IOException {
		// The canonical path of the directory itself, plus a separator, forms the required prefix,
		// so any name that resolves outside saveDir (for example through "..") raises IOException.
		String basePath = new File(task.saveDir, ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File f = new File(task.saveDir, name);
		if (!f.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return f;
	}
}
