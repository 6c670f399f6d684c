package com.download.task;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ads.tracking.PrefsStore;
import com.valneno.pointwall.QSdkManager;

import java.util.UUID;

/**
 * SDK 核心参数：应用 id、密钥、渠道、用户与设备标识，以及每个请求共用的参数串
 */
public final class SdkCore {

	static final String SDK_VERSION = "3.2.0";

	static int densityDpi;
	static int screenSize;
	static String appId = "";
	static String appSecret = "";
	static String channel = "";
	static String userName = "";
	public static String rawImei = "";

	public static void init(Context ctx, String appid, String secret) {
		initWithChannelAndUser(ctx, appid, secret, "", "");
	}

	public static void initWithChannel(Context ctx, String appid, String secret, String channelName) {
		initWithChannelAndUser(ctx, appid, secret, channelName, "");
	}

	public static void initWithChannelAndUser(Context ctx, String appid, String secret,
			String channelName, String user) {
		ScreenInfo screen = new ScreenInfo(ctx);
		densityDpi = screen.getDensityDpi();
		screenSize = screen.getScreenLayoutSize();
		appId = appid;
		appSecret = secret;
		channel = channelName;
		userName = user;
		rawImei = readDeviceId(ctx);
	}

	// 设备号：系统允许时读取 IMEI，否则使用本地保存的随机标识
	private static String readDeviceId(Context ctx) {
		if (Build.VERSION.SDK_INT < 29) {
			try {
				String imei = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
				if (!TextUtils.isEmpty(imei)) {
					return imei;
				}
			} catch (SecurityException e) {
				// 缺少 READ_PHONE_STATE 权限
			}
		}
		PrefsStore store = new PrefsStore(ctx, "qumidevice");
		String id = store.getValue("deviceid");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString().replace("-", "");
			store.putString("deviceid", id);
		}
		return id;
	}

	/**
	 * 每个请求共用的参数：name=value&...，调用方再追加 &ad_id=... 等
	 */
	public static String buildCommonParams() {
		long time = System.currentTimeMillis() / 1000;
		return "appid=" + appId + "&channel=" + channel + "&user=" + userName
				+ "&imei=" + rawImei + "&sdkver=" + SDK_VERSION
				+ "&dpi=" + densityDpi + "&screen=" + screenSize
				+ "&time=" + time + "&sign=" + QSdkManager.md5(appId + appSecret + time);
	}
}
