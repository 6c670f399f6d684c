/*
 * Hosts the point wall: bundled HTML pages shown in a WebView and fed ad data fetched in the
 * background. The activity can run as itself or as a plugin, where onAttach puts the host activity
 * into that. Its lifecycle callbacks call the Activity superclass only when that is a
 * ShowActivity. onCreate registers network and package receivers, then either builds an offline
 * page with a reload button or calls showWall, which unpacks assets if needed, queues the ad list
 * fetch and loads index.html. The handler, progress bar, web view, pageState and awarding flag are
 * shared with the loader and client classes.
 */
package com.valneno.pointwall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.lib.util.ThreadPools;
import com.download.task.EarnManager;
import com.valneno.pointwall.util.AssetUnzipper;
import com.valneno.pointwall.util.StorageDirs;
import com.qm.lo.inter.QMPlugin;

import java.io.File;

public class ShowActivity extends Activity implements QMPlugin {
	public static AssetManager mAssetManager;
	private SdkStarter delegate;
	/**
	 * Activity used for views, receivers and dialogs. It is this object unless onAttach replaced
	 * it with a host activity.
	 */
	public Activity that = this;
	public static Activity thatClone;
	WebView webView;
	LinearLayout errorLayout;
	ProgressBar progressBar;
	/**
	 * Receives the numbered messages posted by the loaders, award fetcher and web clients, for
	 * example 15 with ad list data and 20 on a page error.
	 */
	ShowActivityHandler handler;
	private ConnectivityManager connectivityManager;
	private NetworkReceiver networkReceiver;
	private ApkReceiver apkReceiver;
	private String appDir = "";
	private String basePath = "";
	public static QEarnNotifier qumiNotifier;

	String indexUrl = "";
	public static final int ENDURL = 18;

	AwardCoordinator awardCoordinator;
	/**
	 * Keeps award fetches from overlapping. It is set true before an AwardFetcher is queued from
	 * onResume or an index page load, and AwardFetcher clears it on its failure and empty paths.
	 */
	boolean awarding = false;
	public static final String DOWNLOAD_FINISHED = "download finished";

	int pageState = 1; // 1:积分墙首页，2:其他页

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// As a plugin, that is the host activity, so the superclass is skipped and SdkStarter
		// starts the SDK for it instead.
		if (that instanceof ShowActivity) {
			super.onCreate(savedInstanceState);
			// 取消标题栏
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			delegate = new SdkStarter(that);
			delegate.start(ShowActivity.qumiNotifier, savedInstanceState);
		}
		// Created before any background task starts, so the loaders queued later always have a
		// handler to post to.
		handler = new ShowActivityHandler(this, that);
		thatClone = that;
		connectivityManager = (ConnectivityManager) that
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 注册网络监听广播
		networkReceiver = new NetworkReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(DOWNLOAD_FINISHED); // 自定义的下载完成Action
		that.registerReceiver(networkReceiver, intentFilter);

		// 注册安装卸载监听广播
		apkReceiver = new ApkReceiver();
		IntentFilter apkFilter = new IntentFilter();
		apkFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
		apkFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		// Package broadcasts carry a package: data URI, so the filter needs this scheme for them
		// to match.
		apkFilter.addDataScheme("package");
		that.registerReceiver(apkReceiver, apkFilter);

		this.appDir = StorageDirs.getPointwallDir(that);
		this.basePath = appDir + "android/";
		this.indexUrl = "file://" + basePath + "index.html";
		ShowActivity.qumiNotifier = EarnManager.earnNotifier;
		awardCoordinator = new AwardCoordinator(this);

		// Offline, a layout built in code is shown, and onCreate returns without loading the wall.
		if (!checkNetworkAvailable()) {
			Activity context = that;
			errorLayout = new LinearLayout(context);
			errorLayout.setOrientation(LinearLayout.VERTICAL);
			errorLayout.setGravity(Gravity.CENTER);
			errorLayout.setBackgroundColor(Color.WHITE);
			LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			errorLayout.setLayoutParams(llParam);

			ImageView loadErrorImg = new ImageView(context);
			LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			TextView hintText = new TextView(context);
			hintText.setText("亲，你的网络有异常哦！");
			hintText.setTextSize(20);
			hintText.setTextColor(Color.GRAY);
			LinearLayout.LayoutParams hintParam = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			hintParam.setMargins(0, 40, 0, 0);

			Button refreshButton = new Button(context);
			refreshButton.setText("重新加载");
			refreshButton.setTextSize(20);
			refreshButton.setTextColor(Color.WHITE);
			refreshButton.setBackgroundColor(Color.rgb(51, 181, 229));
			refreshButton.setPadding(50, 20, 50, 20);
			LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			btnParam.setMargins(0, 40, 0, 0);

			errorLayout.addView(loadErrorImg, imgParam);
			errorLayout.addView(hintText, hintParam);
			errorLayout.addView(refreshButton, btnParam);

			refreshButton.setOnTouchListener(new ButtonTouchListener(this));
			refreshButton.setOnClickListener(new ButtonClickListener(this));

			context.setContentView(errorLayout);
			return;
		}

		showWall();
	}

	// 建立积分墙页面：有网络时的 onCreate 与无网络页的重新加载按钮
	final void showWall() {
		// createLayout has to run before setupWebView, which uses the webView it creates.
		that.setContentView(createLayout(that));
		File appDirFile = new File(StorageDirs.getPointwallDir(that) + "android");
		// Assets are unpacked only when the android directory is missing, so an existing copy is
		// kept.
		if (!appDirFile.exists()) {
			// 解压数据
			AssetUnzipper zip = new AssetUnzipper();
			zip.unpackAssets(that);
		}

		// The list fetch is queued before the page loads. When index.html finishes,
		// ShowChromeClient sends whatever andatastr holds at that moment.
		fetchAdList();
		setupWebView();
	}

	private boolean checkNetworkAvailable() {
		// Returns true on the first network in CONNECTED state; a null array counts as offline.
		NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Fetches without parsing, so only message 15 is posted and no PageLoadTask starts.
	 */
	protected final void loadAdListAsync() {
		ThreadPools.executor.execute(new AdListLoader(this, false));
	}

	@SuppressLint("NewApi")
	final void setupWebView() {
		webView.setVerticalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		// The same bridge class is exposed twice, under index and feedback, as two instances
		// sharing the handler.
		webView.addJavascriptInterface(new JsCallAndroid(that, handler),
				"index");
		webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		webSettings.setDomStorageEnabled(true);
		webView.addJavascriptInterface(new JsCallAndroid(that, handler),
				"feedback"); // 客服
		webView.setWebViewClient(new ShowWebViewClient(this));
		webView.setWebChromeClient(new ShowChromeClient(this));
		webView.loadUrl(indexUrl);
	}

	final void fetchAdList() {
		ThreadPools.executor.execute(new AdListLoader(this, true));
	}

	final View createLayout(Context context) {
		// 整体布局
		RelativeLayout backLay = new RelativeLayout(context);
		backLay.setBackgroundColor(Color.WHITE);
		backLay.setLayoutParams(new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		progressBar = new ProgressBar(context);
		RelativeLayout.LayoutParams pbLayParam = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		pbLayParam.addRule(RelativeLayout.CENTER_IN_PARENT);

		webView = new WebView(context);
		RelativeLayout.LayoutParams webViewLayParam = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		backLay.addView(webView, webViewLayParam);
		backLay.addView(progressBar, pbLayParam);

		// Hides the offline layout if one was built, for when the wall is shown after a reload.
		if (this.errorLayout != null) {
			this.errorLayout.setVisibility(View.GONE);
		}
		this.webView.setVisibility(View.VISIBLE);

		return backLay;
	}

	/**
	 * Returns false after stepping back inside the WebView. It returns true when no step was
	 * taken: on the index page, or when there is no history.
	 */
	public boolean onBackKeyPressed() {
		if (pageState != 1 && webView.canGoBack()) {
			webView.goBack();
			return false;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on the index page, or with no WebView history, falls through to the default key
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && pageState != 1
				&& webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		if (that instanceof ShowActivity) {
			super.onResume();
		}
		// Each resume queues at most one award fetch, and none while awarding is true or the pool
		// is shut down.
		if (!awarding && !ThreadPools.getService().isShutdown()) {
			awarding = true;
			ThreadPools.getService().execute(new AwardFetcher(awardCoordinator));
		}
	}

	@Override
	public void onStart() {
		if (that instanceof ShowActivity) {
			super.onStart();
		}
	}

	@Override
	public void onDestroy() {
		if (that instanceof ShowActivity) {
			super.onDestroy();
		}
		// The receivers were registered on that, so they are unregistered from it as well.
		if (networkReceiver != null) {
			that.unregisterReceiver(networkReceiver);
		}
		if (apkReceiver != null) {
			that.unregisterReceiver(apkReceiver);
		}
	}

	@Override
	public void onRestart() {
		if (that instanceof ShowActivity) {
			super.onRestart();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (that instanceof ShowActivity) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onStop() {
		if (that instanceof ShowActivity) {
			super.onStop();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (that instanceof ShowActivity) {
			super.onRestoreInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (that instanceof ShowActivity) {
			super.onSaveInstanceState(outState);
		}
	}

	@Override
	public void onPause() {
		if (that instanceof ShowActivity) {
			super.onPause();
		}
	}

	/**
	 * Callback on receiving new intent when the activity is running
	 */
	@Override
	public void onNewIntent(Intent intent) {
		if (that instanceof ShowActivity) {
			super.onNewIntent(intent);
		}
	}

	/**
	 * Plugin hook. It has to run before onCreate for the host activity to be used there, and it
	 * keeps the host's AssetManager statically.
	 */
	public void onAttach(Activity activity, AssetManager assetManager,
			Resources resources) {
		this.that = activity;
		ShowActivity.mAssetManager = assetManager;
	}

	public void setQEnListener(QEarnNotifier notifier) {
		ShowActivity.qumiNotifier = notifier;
	}
}
