/*
 * Static helpers about installed apps: checking whether a package is installed or its APK is
 * cached, queueing activation and package-change reports on ThreadPools.executor, testing the most
 * recent task, and listing installed packages with their labels. startActivation and reportModify
 * return at once; the network work runs in ActivationTask and PackageModifyTask.
 */
package com.ads.tracking;

import com.common.lib.util.ThreadPools;
import android.app.ActivityManager;
import android.app.ActivityManager.RecentTaskInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.util.Log;

import com.valneno.pointwall.util.StorageDirs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 应用包相关工具集合
 * 
 */
public final class PackageUtils {

    /**
     *判断应用是否已安装
     *@param packageName 包名
     */
    public static boolean isInstalled(Context ctx, String packageName)
    {
        PackageInfo packageInfo = null;

        try
        {
            // getPackageInfo throws NameNotFoundException for an unknown package, which maps to
            // false.
            packageInfo = ctx.getPackageManager()
                    .getPackageInfo(packageName, 0);
        }
        catch (NameNotFoundException e)
        {
            packageInfo = null;
        }
        if (packageInfo == null)
        {
            return false;
        }
        else {
            return true;
        }
    }
    
    /**
     * 获取应用是否已被下载至本地安装包缓存
     */
    public static boolean isCached(Context ctx, String apkName) {
        // The directory string is joined directly to apkName, so any separator must come from the
        // directory string. An empty file counts as not cached.
        File apkFile = new File(StorageDirs.getApkDir(ctx) + apkName);
        if (apkFile.exists() && apkFile.length() > 0) {
            return true;
        } else {
            return false;
        }
    }
	
	public static void startActivation( Handler handler , String adId ,
			String trackId , String packageName , String adName ,
			String timeNeed , Context context )
	{
		// ActivationTask's constructor takes adName before packageName, the reverse of this
		// method's parameter order.
		ThreadPools.executor.execute( new ActivationTask( adId , trackId , adName
				, packageName , timeNeed , context , handler ) );
	}

	/**
	 * 判断packagename应用是否在最近任务中
	 */
	public static boolean isRecentTask(Context context,String packagename){
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		PackageManager pm=context.getPackageManager();
		boolean hastask=false;

		try {

			// Only the single most recent task is examined, so the result is true only when that
			// task's base activity belongs to packagename, compared without case.
			List<RecentTaskInfo> recenttasks=am.getRecentTasks(1, 0);
			for (RecentTaskInfo taskInfo : recenttasks) {
				ResolveInfo resolveInfo = pm.resolveActivity(taskInfo.baseIntent, 0);
				if (resolveInfo != null) {
					String packName = resolveInfo.activityInfo.packageName;
					if (packName.equalsIgnoreCase(packagename)) {
						hastask=true;
						break;
					}
				}
			 }
		} catch (SecurityException r) {
			Log.e("dg", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			Log.e("dg", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
			Log.e("dg", "权限缺失，请在AndroidManifest.xml中添加：android.permission.GET_TASKS");
		}

		return hastask;
	}

	/**
	 * 获取当前设备已安装应用
	 * 
	 */
	public static String getInstalledPackageList(Context context)
	{
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> packages = null;
		try
		{
			packages = pm.getInstalledPackages(0);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// A failed listing returns the fixed marker "ly.pack|getInstalledPackagesTooLarge" in
		// place of the list.
		if (packages == null)
		{
			StringBuffer buf = new StringBuffer();
			buf.append("ly.pack");
			buf.append("|");
			buf.append("getInstalledPackagesTooLarge");
			return buf.toString();
		}

		ArrayList<String> locallist = new ArrayList<String>();

		for (PackageInfo info : packages)
		{
			String pakname = info.packageName;
			String appName = info.applicationInfo.loadLabel(context.getPackageManager()).toString();

			// Each entry is "package|label", such as "a.b|App". The loop below joins the entries
			// with commas and leaves no trailing comma.
			locallist.add(pakname + "|" + appName );
		}

		StringBuffer buf = new StringBuffer();
		for (int j = 0; j < locallist.size(); j++)
		{
			if (j == (locallist.size() - 1))
			{
				buf.append(locallist.get(j));
			}
			else
			{
				buf.append(locallist.get(j) + ",");
			}
		}
		return buf.toString();
	}

	/**
	 * 上报应用包变更
	 */
	public static void reportModify(String action,String packagename){
		// Returns at once; the report is sent on the pool thread.
		ThreadPools.executor.execute(new PackageModifyTask(action,packagename));
	}

}
