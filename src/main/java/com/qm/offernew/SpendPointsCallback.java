package com.qm.offernew;

import com.valneno.pointwall.QEarnNotifier;

/**
 * 减少积分按钮的回调：与界面自身的回调相同
 */
final class SpendPointsCallback implements QEarnNotifier {
	final CopyOfInActivity activity;

	SpendPointsCallback(CopyOfInActivity activity) {
		this.activity = activity;
	}

	public void getPoints(float points) {
		activity.getPoints(points);
	}

	public void getPointsFailed(String error) {
		activity.getPointsFailed(error);
	}

	public void earnedPoints(float total, float earned) {
		activity.earnedPoints(total, earned);
	}
}
