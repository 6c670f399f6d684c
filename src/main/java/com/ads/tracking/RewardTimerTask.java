package com.ads.tracking;

import com.valneno.pointwall.ShowActivity;

import java.util.TimerTask;

/**
 * 延时到期后通知积分奖励
 */
final class RewardTimerTask extends TimerTask
{
	final RewardDelayTask delayTask;
	private final int balance;
	private final int point;

	RewardTimerTask( RewardDelayTask delayTask , int balance , int point )
	{
		this.delayTask = delayTask;
		this.balance = balance;
		this.point = point;
	}

	@Override
	public final void run( )
	{
		if ( ShowActivity.qumiNotifier != null )
		{
			ShowActivity.qumiNotifier.earnedPoints( balance , point );
		}
	}
}
