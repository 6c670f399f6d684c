package com.qm.lo.inter;

/**
 * 积分回调（插件模式由宿主传入）
 */
public interface PointCallback {

	/** 当前积分余额 */
	void onSuccess(String points);

	void onFailed(String error);
}
