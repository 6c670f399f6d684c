package com.valneno.pointwall;

/**
 * 奖励回调接口：处理积分更新事件
 */
public interface QEarnNotifier {
	
	/**
	 * 获取积分成功
	 */
	public void getPoints(float points);
	
	/**
	 * 获取积分失败
	 */
	public void getPointsFailed(String error);
	
	/**
	 * 赚取积分奖励
	 */
	public void earnedPoints(float total, float earned);
}
