/*
 * Sends a set-step request for an ad after a fixed delay, then logs the reply.
 * PointWallManager.openApp queues it right after the activated report.
 */
package com.valneno.pointwall;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;
import com.valneno.pointwall.util.LogUtil;

final class ReportStepTask implements Runnable {
	final PointWallManager owner;
	private final String adId;
	private final String trackId;

	ReportStepTask(PointWallManager owner, String adId, String trackId) {
		this.owner = owner;
		this.adId = adId;
		this.trackId = trackId;
	}

	public final void run() {
		try {
			// The 3000 ms wait blocks the pool thread. If the wait is interrupted, the request is
			// still sent at once.
			Thread.sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String reqUrl = "http://wx.mob.adsdk.example/index.php/androidwall/point/setstep?";
		String params = SdkCore.buildCommonParams() + "&ad_id=" + adId + "&track_id=" + trackId + "&from=wallboard&";
		String result = HttpRequester.sendRequest(reqUrl, params, true);
		LogUtil.i(owner.TAG, "result=" + result);
	}
}
