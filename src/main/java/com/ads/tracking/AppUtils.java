/*
 * Static helpers built on Android system services: queueing a click report on the shared thread
 * pool, reading the screen state, finding the package of the top running task, and resolving an
 * app's launcher activity. The methods share no state and can be called in any order.
 */
package com.ads.tracking;

import com.common.lib.util.ThreadPools;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.PowerManager;

import java.util.List;

/**
 * 应用相关工具类
 */
public final class AppUtils {

	/**
	 * Returns at once; the request itself is made by ClickReportTask on ThreadPools.executor.
	 */
	public static void reportClick( String jsonStr )
	{
		ThreadPools.executor.execute( new ClickReportTask( jsonStr ) );
	}
	
	@SuppressWarnings( "deprecation" )
	@SuppressLint( "NewApi" )
	public static boolean isScreenOn2( Context ctx )
	{
		PowerManager power = ( PowerManager ) ctx.getSystemService( Context.POWER_SERVICE );
		return power.isScreenOn( );
	}
	
	/**
	 * 获取当前运行在前台的APP包名
	 */
	public static String getTopPackageName( Context context )
	{
		ActivityManager am = ( ActivityManager ) context.getSystemService( Context.ACTIVITY_SERVICE );
		// get(0) needs getRunningTasks to return at least one task; an empty list throws
		// IndexOutOfBoundsException.
		RunningTaskInfo runningTaskInfo = am.getRunningTasks( 1 )
				.get( 0 );
		ComponentName componentName = runningTaskInfo.topActivity;
		return componentName.getPackageName( );
	}
	
	/**
	 * 获得包名为packageName的应用的main Activity
	 */
	public static String getLauncherActivityName( Context context , String packageName )
	{

		// An uninstalled package is caught here, which leaves pi null and makes the method return
		// an empty string.
		PackageInfo pi = null;
		try
		{
			pi = context.getPackageManager( ).getPackageInfo( packageName , 0 );
		}
		catch ( NameNotFoundException e )
		{
			e.printStackTrace( );
		}
		if ( pi == null )
		{
			return "";
		}

		// Matches only activities in that package that declare ACTION_MAIN with CATEGORY_LAUNCHER.
		Intent resolveIntent = new Intent( Intent.ACTION_MAIN , null );
		resolveIntent.addCategory( Intent.CATEGORY_LAUNCHER );
		resolveIntent.setPackage( pi.packageName );
		PackageManager pManager = context.getPackageManager( );
		List < ResolveInfo > apps = pManager.queryIntentActivities( resolveIntent ,
				0 );

		ResolveInfo ri = null;
		// When several activities match, the first one returned is used; when none match, the
		// result is an empty string.
		if ( apps.size( ) > 0 )
		{
			ri = apps.iterator( ).next( );
		}

		if ( ri != null )
		{
			String className = ri.activityInfo.name;
			return className;
		}
		else
		{
			return "";
		}
	}
}
