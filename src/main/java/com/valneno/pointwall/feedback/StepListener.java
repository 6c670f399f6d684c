package com.valneno.pointwall.feedback;

/**
 * 体验步骤上报成功的通知
 */
public interface StepListener {

	void onSuccess();
}
