package com.qm.offernew;

/**
 * 在界面线程上显示最新积分
 */
final class PointsRefresher implements Runnable {
	final CopyOfInActivity activity;

	PointsRefresher(CopyOfInActivity activity) {
		this.activity = activity;
	}

	public final void run() {
		activity.pointsText.setText(activity.pointsValue);
	}
}
