/*
 * Reports a package change to the server on a worker thread, sending the given action and package
 * name after the common request parameters; the reply is not read.
 */
package com.ads.tracking;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;

final class PackageModifyTask implements Runnable
{
	private final String action;
	private final String packageName;

	PackageModifyTask(String action,String packageName)
	{
		this.action = action;
		this.packageName = packageName;
	}

	@Override
	public final void run( ) {
		HttpRequester.sendRequest( "http://wx.mob.adwall.example/index.php/api/sdk/clickedandroid/pakagemodify?" ,
						SdkCore.buildCommonParams( ) + "&action=" + action
								+ "&packagename=" + packageName , true );
	}
}
