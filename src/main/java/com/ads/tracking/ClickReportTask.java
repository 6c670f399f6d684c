/*
 * Sends one click report for an ad, taking "ad_id" and an optional "track_id" from a JSON string
 * and appending them to the common request parameters.
 */
package com.ads.tracking;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

final class ClickReportTask implements Runnable
{
	private final String	jsonStr;
	
	ClickReportTask( String jsonStr )
	{
		this.jsonStr = jsonStr;
	}
	
	@Override
	public final void run( )
	{
		try
		{
			JSONObject job = new JSONObject( jsonStr );
			// Malformed JSON or a missing "ad_id" throws JSONException; the trace is printed and
			// no request is sent.
			String ad_id = job.getString( "ad_id" );
			// An absent track_id is sent as an empty value.
			String trackid = job.has( "track_id" ) ? job.getString( "track_id" )
					: "";
			HttpRequester
					.sendRequest(
							"http://wx.mob.adwall.example/index.php/api/sdk/clickedandroid/clicked?" ,
							SdkCore.buildCommonParams( ) + "&ad_id=" + ad_id
									+ "&track_id=" + trackid , true );
		}
		catch ( JSONException e )
		{
			e.printStackTrace( );
		}
	}
}
