/*
 * Controls navigation and errors in the wall's WebView. URLs ending in submit= return to the local
 * index page, file: URLs load in place, and all others go to an ACTION_VIEW intent. Every branch
 * returns true, so the WebView never loads a URL on its own. Network images are blocked when a
 * page starts and are unblocked by ShowChromeClient at 100 percent.
 */
package com.valneno.pointwall;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ShowWebViewClient extends WebViewClient {
	final ShowActivity activity;

	ShowWebViewClient(ShowActivity activity) {
		this.activity = activity;
	}

	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.endsWith("submit=")) {
			view.loadUrl(this.activity.indexUrl);
			return true;
		} else if (url.startsWith("file:")) {
			view.loadUrl(url);
			return true;
		} else { // 站外网页交给浏览器，不在带 JS 接口的 WebView 中打开
			// If no activity handles the URL, startActivity throws ActivityNotFoundException.
			view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			return true;
		}
	}

	// 页面开始加载时
	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {

		super.onPageStarted(view, url, favicon);
		this.activity.webView.getSettings().setBlockNetworkImage(true);

	}

	@Override
	public final void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Loading is stopped and the view cleared before message 20 reports the failure to the
		// activity.
		view.stopLoading();
		view.clearView();
		// 页面加载出错
		this.activity.handler
				.sendEmptyMessage(20);
	}
}
