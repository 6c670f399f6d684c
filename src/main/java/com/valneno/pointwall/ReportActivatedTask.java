/*
 * Sends the activated event for one ad, with its ad id and track id, as a signed request and only
 * logs the reply. PointWallManager.openApp queues it right after trying to launch the app.
 */
package com.valneno.pointwall;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;
import com.valneno.pointwall.util.LogUtil;
import com.qm.lo.utils.CustomAdBean;

final class ReportActivatedTask implements Runnable {
	final PointWallManager owner;
	private final CustomAdBean ad;

	ReportActivatedTask(PointWallManager owner, CustomAdBean adBean) {
		this.owner = owner;
		this.ad = adBean;
	}

	public final void run() {
		String reqUrl = "http://apt.adsdk.example/api/sdk/cloud/stat/actived?";
		String params = SdkCore.buildCommonParams() + "&ad_id=" + ad.getAd_id() + "&track_id=" + ad.getTrack_id() + "&from=wallboard&";
		String result = HttpRequester.sendSignedRequest(reqUrl, params);
		LogUtil.i(owner.TAG, "result=" + result);
	}
}
