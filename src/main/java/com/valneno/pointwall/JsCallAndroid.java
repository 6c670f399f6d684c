/*
 * Exposes methods to a WebView's JavaScript and turns page events into handler messages or ad
 * actions. clickOnAndroid closes the page, opens a browser for web-jump ads, or passes the ad JSON
 * to AdActionHandler. passId reports the click and replies with the ad's install or download state
 * as message 7, while showHash and cilckfeed forward content and feedback. The handler is kept in
 * a static field, so the most recently built instance decides where every instance sends its
 * messages.
 */
package com.valneno.pointwall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.ads.tracking.AppUtils;
import com.ads.tracking.PackageUtils;
import com.ads.tracking.PrefsStore;
import com.download.task.AdActionHandler;
import com.download.task.TaskRegistry;
import com.valneno.pointwall.data.AdItem;
import com.valneno.pointwall.feedback.FeedbackSender;
import com.valneno.pointwall.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JavaScript 上下文：提供 WebView 与原生代码之间的桥梁
 */
public class JsCallAndroid {
	private Context context = null;
	private static Handler mHandler = null;

	public JsCallAndroid(Context ctx, Handler handler) {
		this.context = ctx;
		mHandler = handler;
	}

	/**
	 * 供 JavaScript 调用的接口：处理页面内的点击事件
	 */
	@JavascriptInterface
	public void clickOnAndroid(String jsonStr) {
		// The literal padeClose is checked before any JSON parsing and sends message 6 with no
		// payload.
		if (jsonStr.equalsIgnoreCase("padeClose")) {
			Message msg = new Message();
			msg.what = 6;
			mHandler.sendMessage(msg);
			return;
		}

		String webJump = null;
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(jsonStr);
			// If parsing fails or web_jump is missing, webJump stays null and the raw string goes
			// to AdActionHandler.
			webJump = jsonObj.getString("web_jump");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (webJump != null && webJump.equalsIgnoreCase("1")) {
			// 跳转到浏览器
			try {
				String downloadUrl = jsonObj.getString("download_url");
				Uri uri = Uri.parse(downloadUrl);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				// Errors such as a missing download_url or no app to handle the link are
				// swallowed.
				context.startActivity(it);
			} catch (Exception e) {
			}
		} else {
			AdActionHandler.handleAd(jsonStr, mHandler, context);
		}
	}

	/**
	 * 供 JavaScript 调用的接口：将内容转发给 Handler
	 */
	@JavascriptInterface
	public void showHash(String content) {
		Message msg = Message.obtain();
		msg.obj = content;
		msg.what = 18;
		mHandler.sendMessage(msg);
	}

	/**
	 * 供 JavaScript 调用的接口：查询应用的安装或下载状态
	 */
	@SuppressWarnings("deprecation")
	@JavascriptInterface
	public void passId(String adInfo) {
		// The raw text is reported before parsing, so this call runs even when parsing later
		// fails.
		AppUtils.reportClick(adInfo);

		try {
			JSONObject info = new JSONObject(adInfo);
			final String adId = info.getString("ad_id");
			String adSubject = info.getString("ad_subject");
			String packageName = info.getString("package_name");

			AdItem adObj = new AdItem();
			adObj.setDownloadUrl(info.getString("download_url"));
			adObj.adId = adId;
			adObj.setAdName(adSubject);
			adObj.setPackageName(info.getString("package_name"));
			// Unlike in AdActionHandler, tips_text, track_id and time_need are required here, and
			// a missing one ends the method with no status message.
			adObj.setTipsText(info.getString("tips_text"));
			adObj.setTrackId(info.getString("track_id"));
			adObj.setTimeNeedText(info.getString("time_need"));

			PrefsStore pStore = new PrefsStore(this.context, "download");

			// Installed takes priority over cached, and cached takes priority over the saved
			// download rate.
			boolean installed = PackageUtils.isInstalled(context, packageName);
			boolean cached = PackageUtils.isCached(context, adSubject);

			JSONObject msg = new JSONObject();
			if (installed) {
				// Here rate is a string, while AdActionHandler sends the number 100 under the same
				// key.
				msg.put("rate", "100");
				msg.put("adid", adId);
				msg.put("status", 4); // 已安装
			} else if (cached) {
				msg.put("rate", "100");
				msg.put("adid", adId);
				msg.put("status", 3); // 已缓存
			} else {
				// Status 2 needs a saved rate other than 0 and 100 and at least one registered
				// task; for example, a rate of 40 with an empty task list reports status 1 with
				// rate 40.
				int progress = pStore.getInt(adSubject + "rate");
				if (progress != 100 && progress != 0
						&& TaskRegistry.tasks.size() != 0) {
					msg.put("status", 2); // 下载中
				} else {
					msg.put("status", 1); // 可下载
				}
				msg.put("rate", progress + "");
				msg.put("adid", adId);
			}

			Message statusMsg = Message.obtain();
			statusMsg.obj = msg.toString();
			statusMsg.what = 7;
			mHandler.sendMessage(statusMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 供 JavaScript 调用的接口：提交反馈
	 */
	@JavascriptInterface
	public void cilckfeed(String type, String content, String phone) {
		LogUtil.i("ziru", "feedback_type = " + type);
		LogUtil.i("ziru", "feedback_content = " + content);
		LogUtil.i("ziru", "feedback_contact = " + phone);
		FeedbackSender.submitFeedback(type, content, phone, mHandler);
	}
}
