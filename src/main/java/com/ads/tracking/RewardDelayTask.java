/*
 * Schedules a RewardTimerTask after a per-package delay read from the "qumiads" store, passing on
 * the balance and point values taken from the activation reply.
 */
package com.ads.tracking;

import android.content.Context;

import java.util.Timer;

final class RewardDelayTask implements Runnable
{
	final ActivationTask	activationTask;
	private final Context			context;
	private final String	packageName;
	private final int		balance;
	private final int		point;
	
	RewardDelayTask( ActivationTask activationTask,Context context , String packageName , int balance ,
			int point )
	{
		this.activationTask = activationTask;
		this.context = context;
		this.packageName = packageName;
		this.balance = balance;
		this.point = point;
	}
	
	@Override
	public final void run( )
	{
		PrefsStore store = new PrefsStore( context , "qumiads" );
		// Reads "<package>dur" as seconds; a missing key gives 0, and a negative value is raised
		// to 1.
		int listenDur = store.getInt( packageName + "dur" );
		if (listenDur < 0)
		{
			listenDur = 1;
		}
		Timer timer = new Timer( );
		// The delay is (duration + 2) seconds, so a stored 30 waits 32000 ms. Each run creates its
		// own Timer.
		timer.schedule( new RewardTimerTask( this , balance , point ) ,
				(listenDur + 2 )*1000);
	}
}
