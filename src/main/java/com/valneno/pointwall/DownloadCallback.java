package com.valneno.pointwall;

import com.valneno.pointwall.data.AdItem;
import com.valneno.pointwall.feedback.StepListener;

/**
 * 体验上报成功后标记该监听项已完成，只上报一次
 */
final class DownloadCallback implements StepListener {
	final AppStartListenService service;
	private final int index;

	DownloadCallback(AppStartListenService service, int index) {
		this.service = service;
		this.index = index;
	}

	public final void onSuccess() {
		((AdItem) service.listenList.get(index)).setStepReported(true);
	}
}
