package com.valneno.pointwall;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;
import com.valneno.pointwall.feedback.StepListener;
import com.valneno.pointwall.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报广告体验完成（setstep），服务器返回成功时通知监听者
 */
final class StepReportTask implements Runnable {
	final AppStartListenService service;
	private final int index;
	private final String adId;
	private final String trackId;
	private final StepListener listener;

	StepReportTask(AppStartListenService service, int index, String adId, String trackId, StepListener listener) {
		this.service = service;
		this.index = index;
		this.adId = adId;
		this.trackId = trackId;
		this.listener = listener;
	}

	public final void run() {
		String result = HttpRequester.sendRequest("http://wx.mob.adsdk.example/index.php/androidwall/point/setstep?",
				SdkCore.buildCommonParams() + "&ad_id=" + adId + "&track_id=" + trackId + "&from=wallboard&", true);
		LogUtil.i(service.TAG, "setstep " + index + ": " + result);
		if (result == null) {
			return;
		}
		try {
			if ("success".equalsIgnoreCase(new JSONObject(result).getString("state"))) {
				listener.onSuccess();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
