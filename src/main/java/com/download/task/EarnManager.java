/*
 * Queries, awards and spends points by handing a Runnable to a shared thread pool. Each task reads
 * urlParams and the amount set on this object, sends a request, and passes the reply to
 * parsePointsResponse, which reports to the static earnNotifier. The constructor must run first,
 * because it fills the static appContext and urlParams that the tasks and openWall read. Every
 * call replaces earnNotifier, so when requests overlap, each reply goes to the most recent
 * notifier.
 */
package com.download.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.common.lib.util.ThreadPools;
import com.valneno.pointwall.ShowActivity;
import com.valneno.pointwall.QEarnNotifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分管理器：查询积分、奖励积分、消费积分
 */
public final class EarnManager {

	static Context appContext;
	static String urlParams;
	String spendPoint = null;
	String awardPoint = null;
	public static QEarnNotifier earnNotifier = null;

	public EarnManager(Context context) {
		appContext = context;
		urlParams = SdkCore.buildCommonParams();
	}

	/**
	 * 查询当前积分
	 */
	public final void showpoints(QEarnNotifier notifier) {
		earnNotifier = notifier;
		ThreadPools.executor.execute(new PointsFetchTask(this));
	}

	/**
	 * Runs on a pool thread and is synchronized, so replies from concurrent tasks are parsed one
	 * at a time. A state of error with an empty errorMessage is ignored, and text that cannot be
	 * parsed is passed to getPointsFailed whole.
	 */
	final synchronized void parsePointsResponse(String response) {
		try {
			JSONObject rootJson = new JSONObject(response);
			String status = rootJson.getString("state");

			if (status.equalsIgnoreCase("success")) {
				JSONObject dataJson = new JSONObject(rootJson.getString("data"));
				float pointValue = Float.valueOf(dataJson.getString("point"));
				earnNotifier.getPoints(pointValue);
			} else if (status.equalsIgnoreCase("error")) {
				String errMsg = rootJson.getString("errorMessage");
				if (TextUtils.isEmpty(errMsg)) {
					return;
				}
				earnNotifier.getPointsFailed(errMsg);
			}
		} catch (JSONException e) {
			Log.i("qm", "qmos 1005");
			earnNotifier.getPointsFailed(response);
		}
	}

	/**
	 * 奖励积分
	 */
	public final void award(QEarnNotifier notifier, float amount) {
		earnNotifier = notifier;
		// A zero or negative amount returns without a request, but the notifier has already been
		// replaced by then.
		if (amount <= 0.0F) {
			return;
		}
		awardPoint = String.valueOf(amount);
		ThreadPools.executor.execute(new PointsAwardTask(this));
	}

	/**
	 * 消费积分
	 */
	public final void spend(QEarnNotifier notifier, float amount) {
		earnNotifier = notifier;
		if (amount <= 0.0F) {
			return;
		}
		spendPoint = String.valueOf(amount);
		ThreadPools.executor.execute(new PointsSpendTask(this));
	}

	public static void openWall(QEarnNotifier notifier) {
		earnNotifier = notifier;
		Intent intent = new Intent(appContext, ShowActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		String params = SdkCore.buildCommonParams();
		intent.putExtra("URL_PARAMS", params);
		appContext.startActivity(intent);
	}
}
