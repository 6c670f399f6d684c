package com.qm.lo.inter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

import com.valneno.pointwall.QEarnNotifier;

/**
 * 插件页面：宿主 Activity 通过它运行积分墙 ShowActivity
 */
public interface QMPlugin {

	void onAttach(Activity activity, AssetManager assetManager, Resources resources);

	void setQEnListener(QEarnNotifier notifier);

	boolean onBackKeyPressed();

	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onNewIntent(Intent intent);

	void onSaveInstanceState(Bundle outState);

	void onRestoreInstanceState(Bundle savedInstanceState);
}
