/*
 * Reports an ad activation to the server on a worker thread and, on a success reply, records the
 * activation and may start a reward. run sends the ad and track ids with the common parameters,
 * then parses a JSON reply that holds a "state" field and a "data" object. On success it starts a
 * listening service with a JSON summary of the ad and stores the current time under the ad id.
 * When the reply says points are returned and a notifier exists, it posts a JavaScript point
 * update to the handler and, for a positive point count, queues a RewardDelayTask that keeps a
 * reference back to this task.
 */
package com.ads.tracking;

import com.common.lib.util.ThreadPools;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;
import com.valneno.pointwall.ShowActivity;
import com.valneno.pointwall.data.AdItem;
import com.valneno.pointwall.util.ServiceStarter;

import org.json.JSONException;
import org.json.JSONObject;

final class ActivationTask implements Runnable
{
	private final String adId;
	private final String trackId;
	private final String adName;
	private final String packageName;
	/**
	 * Held as a string and parsed with Integer.valueOf when the AdItem is built, so a non-numeric
	 * value throws NumberFormatException, which the JSONException handlers below do not catch.
	 */
	private final String timeNeed;
	private final Context context;
	private final Handler handler;
	
	ActivationTask( String adId , String trackId , String adName ,
			String packageName , String timeNeed , Context context ,
			Handler handler )
	{
		this.adId = adId;
		this.trackId = trackId;
		this.adName = adName;
		this.packageName = packageName;
		this.timeNeed = timeNeed;
		this.context = context;
		this.handler = handler;
	}
	
	@Override
	public final void run( )
	{
		String json = HttpRequester
				.sendRequest( "http://new.wall.adwall.example/index.php/api/sdk/clickedandroid/actived?" ,
						SdkCore.buildCommonParams( ) + "&ad_id=" + adId
								+ "&&track_id=" + trackId + "&", true );
		// A null reply sends nothing to the handler and records nothing.
		if ( json != null )
		{
			try
			{
				JSONObject job = new JSONObject( json );
				String state = job.getString( "state" );
				
				if ( state.equalsIgnoreCase( "success" ) )
				{
					// "data" is read as a string and parsed again into its own object. A missing
					// key in this block throws JSONException and ends the task before anything is
					// stored.
					JSONObject data = new JSONObject( job.getString( "data" ) );
					String returnpoint = data.getString( "return_point" );
					int allpoint = data.getInt( "balance_point" );
					JSONObject jobb = new JSONObject( );
					// The inner catch lets a failure while building the summary pass; the service
					// then receives whichever fields were added.
					try
					{
						jobb.put( "adid" , adId );
						jobb.put( "adname" , adName );
						jobb.put( "adpackagename" , packageName );
						jobb.put( "adtrackid" , trackId );
						jobb.put( "timeneed" , timeNeed );
					}
					catch ( JSONException e )
					{
						e.printStackTrace( );
					}
					AdItem ad = new AdItem( );
					ad.adId = adId;
					ad.setAdName( adName );
					ad.setPackageName( packageName );
					ad.setTimeNeed( Integer.valueOf( timeNeed ) );
					ad.setTrackId( trackId );
					ServiceStarter.startListenService( context , jobb.toString( ) );
					PrefsStore store = new PrefsStore( context , "qumiactan" );
					// The key is the ad id followed by a fixed suffix, so each ad keeps its own
					// activation timestamp in the "qumiactan" store.
					store.putLong( adId + "acttimeann" , System.currentTimeMillis( ) );
					
					if ( returnpoint.equalsIgnoreCase( "true" ) )
					{
						// The point update and reward are sent only while
						// ShowActivity.qumiNotifier is set; otherwise the returned points are not
						// acted on here.
						if ( ShowActivity.qumiNotifier != null )
						{
							// For example, a balance of 120 gives the string
							// "javascript:updatePoint(120)" with what set to 0, for the handler to
							// run.
							Message msg = new Message( );
							msg.what = 0;
							msg.obj = "javascript:updatePoint(" + allpoint + ")";
							handler.sendMessage( msg );
							// "point" is read only on this path; zero or a negative value skips
							// the delayed reward.
							int point = data.getInt( "point" );
							if ( point > 0 )
							{
								String verifycode = data.getString( "verifycode" );
								ThreadPools.executor
										.execute( new RewardDelayTask(
												this,context , packageName , allpoint ,
												point ) );
							}
						}
					}
					else
					{
						Log.i( "激积分奖励" , "无需奖励积分" );
					}
					
				}
				else if ( state.equalsIgnoreCase( "error" ) )
				{
					Log.i( "adwall激活通知" , "激活通知 失败 " );
				}
			}
			catch ( JSONException e )
			{
				e.printStackTrace( );
				Log.i( "aw激活通知" , "qojson错误的" );
			}
			
		}
	}
}
