/*
 * Background thread that sends the common SDK parameters plus the task's ad and track ids to the
 * ad network's pre-download click endpoint; any failure is only printed.
 */
package com.download.task;

final class ClickBeforeThread extends Thread {
	final DownloadTask task;

	ClickBeforeThread(DownloadTask downloadTask) {
		super();
		this.task = downloadTask;
	}

	@Override
	public final void run() {
		try {
			String str = SdkCore.buildCommonParams()
					+ "&ad_id="
					+ task.adId
					+ "&track_id=" + task.trackId;
			HttpRequester.sendRequest(
					"http://click.adnetwork.example/index.php/api/sdk/clickedandroid/downloadbefore?",
					str, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
