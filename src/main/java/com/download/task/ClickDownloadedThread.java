/*
 * Background thread that reports a finished download to the ad wall's downloaded endpoint, with
 * the common SDK parameters, the task's ad and track ids and a from=wallboard marker; failures are
 * only printed.
 */
package com.download.task;

final class ClickDownloadedThread extends Thread {
	final DownloadTask task;

	ClickDownloadedThread(DownloadTask downloadTask) {
		super();
		this.task = downloadTask;
	}

	@Override
	public final void run() {
		try {
			String str = SdkCore.buildCommonParams()
					+ "&ad_id="
					+ task.adId
					+ "&track_id=" + task.trackId + "&from=wallboard&";
			HttpRequester.sendRequest(
					"http://wall.adnetwork.example/index.php/api/sdk/clickedandroid/downloaded?",
					str, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
