/*
 * Entry point and shared static state for the point wall. One of the init overloads has to run
 * first. It saves the context and builds the singleton, whose constructor passes the app id and
 * key to SdkCore, and it creates the EarnManager that the point methods delegate to. The overload
 * taking only a context reads the ids, channel and user name from the manifest meta-data. Static
 * fields such as andatastr carry data between the loaders and the web pages, and the cookie
 * helpers wrap PrefsStore with the saved context.
 */
package com.valneno.pointwall;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.ads.tracking.PrefsStore;
import com.download.task.EarnManager;
import com.download.task.ApiConfig;
import com.download.task.SdkCore;
import com.valneno.pointwall.util.AssetUnzipper;
import com.valneno.pointwall.util.StorageDirs;

import java.security.MessageDigest;

public class QSdkManager {
	/**
	 * Set only by the init overloads, so getsdkInstance returns null until one of them has run.
	 */
	private static QSdkManager instance = null;
	private static Context appContext;
	/**
	 * Created by init. showpoints, spendPoints and awardPoints dereference it, so they need init
	 * first.
	 */
	private static EarnManager pointsManager = null;
	private boolean enabled = true;
	public static int myirtime;
	public static boolean dcflg = true;
	public static int dctime = 0;
	public static String us = "";
	public static String displayAdURLParams;
	public static String myappkey = "";
	/**
	 * Latest raw ad list response. AdListLoader and AdListRefresher write it, and ShowChromeClient
	 * sends it to the index and feedback pages.
	 */
	public static String andatastr = "";
	public static String mUserids = "";
	public int prvsadid = 0;
	public int prvsadnum = 0;

	public static String getUs() {
		return us;
	}

	public static QSdkManager getsdkInstance() {
		return instance;
	}

	/**
	 * Replaces the saved context but does not create an instance.
	 */
	public static QSdkManager getsdkInstance(Context ctx) {
		appContext = ctx;
		return instance;
	}

	public QSdkManager(Context ctx, String appid, String qmkey) {
		appContext = ctx;
		Log.i("pointwall", "appid:" + appid);
		SdkCore.init(ctx, appid, qmkey);
	}

	public QSdkManager(Context ctx, String appid, String qmkey, String channel) {
		appContext = ctx;
		Log.i("pointwall", "appid:" + appid);
		SdkCore.initWithChannel(ctx, appid, qmkey, channel);
	}

	public QSdkManager(Context ctx, String appid, String qmkey, String channel,
			String userTag) {
		appContext = ctx;
		Log.i("pointwall", "appid:" + appid + ", channel:"
				+ channel + ", username:" + userTag);
		SdkCore.initWithChannelAndUser(ctx, appid, qmkey,
				channel, userTag);
	}

	/**
	 * ****************************************************************
	 * 
	 * @act: sdkManager初始化
	 * @prm: 1:用户的appid 2:用户的appsec
	 * @ret: null
	 * 
	 *       *****************************************************************
	 */
	public static void init(Context ctx, String qmid, String qmkey) {
		appContext = ctx;
		myappkey = "";
		instance = new QSdkManager(ctx, qmid, qmkey);
		pointsManager = new EarnManager(ctx);
	}

	/*
	 * 取字符串的md5值，返回十六进制字符串
	 */
	public static String md5(String result) {
		// 取md5值，把result设置为取md5之前的字符串

		MessageDigest md = null;
		try {
			md = MessageDigest.getInstance("MD5");
		} catch (Exception e) {

			e.printStackTrace();
			return "";
		}

		// Each char is cut to its low byte, so the hash equals MD5 of the Latin-1 bytes;
		// characters above 0xFF keep only their low eight bits.
		char[] chars = result.toCharArray();
		byte[] bytes = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			bytes[i] = (byte) chars[i];
		}
		// 这就是得到的md5值
		byte[] digest = md.digest(bytes);

		StringBuffer sb = new StringBuffer();
		int value;
		// Each digest byte becomes two hex digits, giving 32 characters for 16 bytes. For example,
		// byte -1 becomes 255 and prints ff, and 10 is padded to 0a.
		for (int i = 0; i < digest.length; i++) {
			value = digest[i];
			if (value < 0)
				value += 256;
			if (value < 16)
				sb.append("0");
			sb.append(Integer.toHexString(value));
		}
		return sb.toString();

	}

	/**
	 * Reads skey from the PrefsStore named spname, using the context saved by the last init or
	 * getsdkInstance(Context).
	 */
	public static String getcookie(String spname, String skey) {
		PrefsStore sp = new PrefsStore(appContext, spname);
		return sp.getValue(skey);
	}

	public static void savecookie(String spname, String skey, String sval) {
		PrefsStore sp = new PrefsStore(appContext, spname);
		sp.putString(skey, sval);
	}

	/**
	 * ****************************************************************
	 * 
	 * @act: sdkManager初始化
	 * @prm: 1:用户的appid 2:用户的appsec
	 * @ret: null
	 * 
	 *       *****************************************************************
	 */
	public static void init(Context ctx, String qmid, String qmkey,
			String channel, String username) {
		appContext = ctx;
		myappkey = "";
		instance = new QSdkManager(ctx, qmid, qmkey, channel, username);
		pointsManager = new EarnManager(ctx);
	}

	public static boolean queryflg() {
		return ApiConfig.sdkEnabled;
	}

	public static void init(Context ctx) {
		appContext = ctx;
		int channel = 0;
		String username = "";
		String qmid = "";
		String qmkey = "";
		try {
			ApplicationInfo info = appContext.getPackageManager()
					.getApplicationInfo(appContext.getPackageName(),
							PackageManager.GET_META_DATA);
			// With no meta-data an empty Bundle is used, so the getters below give null ids and
			// channel 0 instead of failing.
			if (info.metaData == null) {
				info.metaData = new Bundle();
			}
			qmid = info.metaData.getString("QuMiappid");
			qmkey = info.metaData.getString("QuMiappsec");
			channel = info.metaData.getInt("QuMiChannel");
			username = info.metaData.getString("QMUserAccountName");
			// Only the user name gets an empty default; a null app id or key is passed on to init
			// as it is.
			if (username == null) {
				username = "";
			}
		} catch (PackageManager.NameNotFoundException e) {

		}
		// The channel int is passed as its decimal string, so 12 becomes "12". If the package
		// lookup failed, the empty defaults and channel 0 are used.
		init(ctx, qmid, qmkey, String.valueOf(channel), username);
	}

	// 开放积分查询详情
	public void showpoints(QEarnNotifier qen) {
		pointsManager.showpoints(qen);
	}

	// 减少积分
	public void spendPoints(QEarnNotifier qenotifier, float pts) {
		pointsManager.spend(qenotifier, pts);
	}

	// 增加积分
	public void awardPoints(QEarnNotifier qenotifier, float pts) {
		pointsManager.award(qenotifier, pts);
	}

	/**
	 * Creates the storage directories first, then unpacks the packaged assets.
	 */
	public void initOfferAd(Context ctx) {
		// 创建应用目录
		StorageDirs.createDirectories(ctx);
		// 解压数据
		AssetUnzipper zip = new AssetUnzipper();
		zip.unpackAssets(ctx);
	}

	/**
	 * ****************************************************************
	 * 
	 * @act: 开放积分墙
	 * @prm:
	 * @ret: null
	 * 
	 *       *****************************************************************
	 */
	public synchronized void showOffers(QEarnNotifier qenotifier) {
		// Synchronized on this instance, so concurrent calls open the wall one after another.
		EarnManager.openWall(qenotifier);
	}

	public void setListener(QEarnNotifier qenotifier) {
		// ShowActivity copies this listener into qumiNotifier, and AwardFetcher credits points
		// through it.
		EarnManager.earnNotifier = qenotifier;
	}

}
