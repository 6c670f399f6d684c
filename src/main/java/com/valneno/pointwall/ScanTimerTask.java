package com.valneno.pointwall;

import java.util.TimerTask;

/**
 * 每 2 秒在服务的 Handler 上运行一次扫描，服务销毁后停止
 */
final class ScanTimerTask extends TimerTask {
	final AppStartListenService service;

	ScanTimerTask(AppStartListenService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		if (!service.timerRunning) {
			cancel();
			return;
		}
		service.mHandler.post(service.scanRunnable);
	}
}
