/*
 * Handles the wall WebView's JavaScript alerts and load progress. Alerts become a non-cancelable
 * dialog confirmed by JsAlertConfirmListener. At 100 percent progress the spinner is hidden,
 * network images are unblocked and pageState is set from the URL. index.html and feedback.html
 * then receive the stored ad data through the activity handler.
 */
package com.valneno.pointwall;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.ads.tracking.PrefsStore;
import com.common.lib.util.ThreadPools;

final class ShowChromeClient extends WebChromeClient {
	final ShowActivity activity;

	ShowChromeClient(ShowActivity activity) {
		this.activity = activity;
	}

	public final boolean onJsAlert(WebView view, String url, String message,
			final JsResult result) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.that);
		builder.setTitle("提示对话框");
		builder.setMessage(message);
		builder.setPositiveButton(android.R.string.ok, new JsAlertConfirmListener(
				this, result));
		builder.setCancelable(false);
		builder.create();
		builder.show();
		return true;
	}

	@Override
	public final void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		String url = view.getUrl();
		if (newProgress == 100) {
			this.activity.progressBar.setVisibility(View.GONE);
			this.activity.webView.getSettings().setBlockNetworkImage(false);
			// index.html matches anywhere in the URL while feedback.html must be the ending, so a
			// query after index.html still counts as the index page.
			if (url.contains("index.html")) {
				this.activity.pageState = 1;
				// Shares the awarding guard with onResume, so a reload of the index page does not
				// start a second fetch while one is pending.
				if (!this.activity.awarding) {
					this.activity.awarding = true;
					if (!ThreadPools.getService().isShutdown()) {
						ThreadPools.getService().execute(
								new AwardFetcher(this.activity.awardCoordinator));
					}
				}
				// 首页加载完成，传入广告数据
				Message dataMsg = this.activity.handler.obtainMessage();
				// The concatenation turns a null andatastr into the text null rather than passing
				// null.
				dataMsg.obj = "" + QSdkManager.andatastr;
				dataMsg.what = 1;
				this.activity.handler.sendMessage(dataMsg);

				long lasttime = new PrefsStore(this.activity.that, "savedtime")
						.getLong("lastdispantime");
				// Refreshes the ad list at most once per 2000 ms, using a timestamp kept in the
				// savedtime prefs. For example, a reload 1500 ms after the last refresh skips it.
				// The stamp is written before the task is queued.
				if (System.currentTimeMillis() - lasttime > 2000L) {
					new PrefsStore(this.activity.that, "savedtime").putLong(
							"lastdispantime", System.currentTimeMillis());
					ThreadPools.executor.execute(new AdListRefresher(this));
				}

			} else if (url.endsWith("feedback.html")) {
				this.activity.pageState = 2;
				// 客服页加载完成
				Message dataMsg = this.activity.handler.obtainMessage();
				dataMsg.obj = "" + QSdkManager.andatastr;
				dataMsg.what = 19;
				this.activity.handler.sendMessage(dataMsg);
			} else {
				this.activity.pageState = 2;
			}
		}
	}

}
