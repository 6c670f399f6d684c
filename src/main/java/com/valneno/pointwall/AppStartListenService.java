/*
 * Keeps a list of ads whose apps must be used for a set time and checks whether one of them is
 * running. Ad JSON arrives in the student_id extra and is added once per package name, while a
 * str_to_listen extra instead loads comma-separated rule pairs along with two intervals. Each scan
 * adds 2 to the used time of the first running listed app, matching the 2-second timer period, and
 * once that reaches the needed time it reports the step on a pool thread. When no listed app is
 * running, a notice naming the ad last seen running is sent, at most once per 2 seconds.
 */
package com.valneno.pointwall;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.ads.tracking.PackageUtils;
import com.ads.tracking.ProcessUtils;
import com.common.lib.util.ThreadPools;
import com.valneno.pointwall.data.AdItem;
import com.valneno.pointwall.data.PromoTitleHolder;
import com.valneno.pointwall.feedback.StepListener;
import com.valneno.pointwall.util.AdItemParser;
import com.valneno.pointwall.util.PrefsHelper;
import com.qm.lo.inter.CpSP;
import com.qm.lo.inter.DataRequestCallback;
import com.qm.lo.inter.PointCallback;
import com.qm.lo.utils.CustomAdBean;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用启动监听服务：监控指定应用的打开状态，用于奖励积分
 */
public class AppStartListenService extends Service implements CpSP {

	final String TAG = AppStartListenService.class.getSimpleName();
	/**
	 * Defaults to this service, but onAttach can replace it with a host service; the instanceof
	 * checks in onCreate and onDestroy then skip the super calls.
	 */
	Service serviceContext = this;
	public static ArrayList<CustomAdBean> customList = new ArrayList<CustomAdBean>();
	ArrayList listenList;
	ArrayList packageRules;
	/**
	 * Set from the timinterval extra, which is given in minutes; for example, 5 becomes 300000 ms.
	 */
	Long timeIntervalMs;
	int appIntervalSec;
	private ScanTimerTask scanTimerTask;
	boolean timerRunning = false;
	int counter = 0;

	Handler mHandler = new ServiceMessageHandler(this);
	PointWallManager cpCallbackHelper;

	int pendingIndex = 0;
	String pendingName = "";

	private ShowPointsReceiver eventReceiver;
	/**
	 * The last listed ad seen running; it is cleared once its notice message is sent.
	 */
	private AdItem pendingAward;

	public static final String KEY_PACKAGES = "as_packages";

	Runnable scanRunnable = new AutoOpenTask(this);

	private Bundle bundle;

	private DataRequestCallback mCallback;

	private PointCallback mPointCallback;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		listenList = new ArrayList();
		packageRules = new ArrayList();
		if (serviceContext instanceof AppStartListenService) {
			super.onCreate();
		}

		this.eventReceiver = new ShowPointsReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("show_point");
		filter.addAction("spend");
		filter.addAction("add");
		// The receiver is registered through the service context, which onAttach may have
		// replaced, and onDestroy unregisters it through the same field.
		this.serviceContext.registerReceiver(this.eventReceiver, filter);
		if (this.bundle != null) {
			this.cpCallbackHelper = PointWallManager.getInstance(this.serviceContext, this.mHandler, this.bundle);
			this.cpCallbackHelper.mPointCallback = this.mPointCallback;
			this.cpCallbackHelper.setCallback(this.mCallback);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent == null) {
			// A null intent, which a sticky restart can deliver, is ignored, and START_STICKY
			// keeps asking for restarts.
			return START_STICKY;
		}

		String appData = intent.getStringExtra("student_id");
		if (appData != null) {
			try {
				JSONObject jObj = new JSONObject(appData);
				boolean found = false;

				// Duplicates are found by case-insensitive package name, so a second start for the
				// same package keeps the first item along with its used time.
				for (int i = 0; i < listenList.size(); ++i) {
					// 检查是否已在列表中
					if (((AdItem) this.listenList.get(i)).getPackageName() != null
							&& ((AdItem) this.listenList.get(i)).getPackageName()
									.equalsIgnoreCase("" + jObj.getString("adpackagename"))) {
						found = true;
						break;
					}
				}

				if (!found) // 不在列表中则添加
				{
					AdItem appInfo = AdItemParser.parseAdItem(appData);
					this.listenList.add(appInfo);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Only the first start creates a timer; scanTimerTask stays set afterward, so later
			// start commands reuse it.
			if (this.scanTimerTask == null) {
				this.scanTimerTask = new ScanTimerTask(this);
				this.timerRunning = true;
				new Timer().schedule(this.scanTimerTask, 1000, 2000);
			}
		}

		// One intent can carry both extras, and each is handled independently.
		appData = intent.getStringExtra("str_to_listen");
		if (appData != null && !appData.equalsIgnoreCase("")) {
			this.startListening(appData, intent);
		}
		return START_STICKY;
	}

	/**
	 * 开始监听应用列表
	 */
	private void startListening(String packageList, Intent intent) {
		String strInterval = null;
		try {
			strInterval = intent.getStringExtra("timinterval");
		} catch (Exception e) {
		}
		// The minute count is converted to milliseconds in int arithmetic before being boxed to
		// Long; for example, 10 gives 600000.
		this.timeIntervalMs = Long
				.valueOf(Integer.valueOf(strInterval) * 60 * 1000);

		strInterval = "";
		try {
			strInterval = intent.getStringExtra("appinterval");
		} catch (Exception e) {
		}
		this.appIntervalSec = Integer.valueOf(strInterval);

		// Rules are parsed only once, so a later command with a different list keeps the existing
		// rules but still updates both intervals above.
		if (this.packageRules.size() > 0) {
			// 已有数据则跳过
		} else {
			this.packageRules = new ArrayList();
			int i = 0;
			// Each entry has the form title|content, so a|b gives title a and content b; the pipe
			// is escaped because split takes a regular expression.
			String[] entries = packageList.split(",");

			while (i < entries.length) {
				String[] item = entries[i].split("\\|");
				PromoTitleHolder rule = new PromoTitleHolder();
				rule.setTitle(item[0]);
				rule.setContent(item[1]);
				this.packageRules.add(rule);
				++i;
			}
		}

		if (this.scanTimerTask == null) {
			this.scanTimerTask = new ScanTimerTask(this);
			this.timerRunning = true;
			new Timer().schedule(this.scanTimerTask, 1000, 2000);
		}
	}

	@Override
	public void onDestroy() {
		this.timerRunning = false;
		if (this.eventReceiver != null) {
			this.serviceContext.unregisterReceiver(this.eventReceiver);
		}
		if (this.serviceContext instanceof AppStartListenService) {
			super.onDestroy();
		}
		if (this.cpCallbackHelper != null) {
			this.cpCallbackHelper.destroy();
		}
	}

	/**
	 * 扫描并计算积分
	 */
	public void scanAndCalculate() {
		boolean isRunning = false;

		for (int i = 0; i < this.listenList.size(); ++i) {
			AdItem item = (AdItem) this.listenList.get(i);
			Context context = this.serviceContext;
			String packageName = item.getPackageName();

			// Above API 20, a process list of more than 3 entries is searched for the package in
			// each process's package list; a shorter list defers to the foreground process helper,
			// where an empty answer counts as running.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
				// Android 5.0 及以上
				ActivityManager am = (ActivityManager) context
						.getSystemService(Context.ACTIVITY_SERVICE);
				List procList = am.getRunningAppProcesses();

				if (procList.size() > 3) {
					@SuppressWarnings("rawtypes")
					Iterator procIter = procList.iterator();
					while (true) {
						if (!procIter.hasNext()) {
							isRunning = false;
							break;
						}

						String[] strList = ((RunningAppProcessInfo) procIter
								.next()).pkgList;
						int j = 0;
						while (true) {
							if (j >= strList.length) {
								break;
							}
							if (strList[j].equalsIgnoreCase(packageName)) {
								isRunning = true;
								break;
							}
							++j;
						}
						if (isRunning) {
							break;
						}
					}
				} else {
					String foregroundProcess = ProcessUtils
							.getForegroundProcess();
					if (TextUtils.isEmpty(foregroundProcess)) {
						isRunning = true;
					} else {
						isRunning = foregroundProcess
								.equalsIgnoreCase(packageName);
					}
				}
			} else {
				// Up to API 20, the recent-task check from PackageUtils decides whether the app is
				// running.
				isRunning = PackageUtils.isRecentTask(context, packageName);
			}

			if (!isRunning) {
				continue;
			}

			this.pendingAward = item;
			// Starting from 0 with a need of 10, the fifth scan that finds the app running brings
			// the used time to 10 and triggers the step report.
			int timeNeed = item.getTimeNeed();
			int usedTime = item.getUsedTime() + 2;

			item.setUsedTime(usedTime);

			if (usedTime >= timeNeed) {
				// Until isStepReported is set, each further scan that finds the app running starts
				// another report task.
				if (!item.isStepReported()) {
					this.doAwardAnnounce(
							new DownloadCallback(this, i),
							item.adId, item.getTrackId(), i);
				}
			}

			// Only the first running listed app is counted per scan, so the loop stops here.
			isRunning = true;
			break;
		}

		PrefsHelper nStore = new PrefsHelper(
				this.serviceContext, "quminoticetime");
		long lastTime = nStore.getLong("lastnoticetime");

		// A notice goes out only when no listed app was found running, more than 2 seconds have
		// passed since the stored notice time, and an app was seen running earlier; for example,
		// the user leaves the tracked app, and the next scan sends message 0 with its name.
		if (!isRunning && System.currentTimeMillis() - lastTime > 2000L
				&& this.pendingAward != null) {
			Message msg = this.mHandler.obtainMessage();
			msg.what = 0;
			msg.obj = this.pendingAward.getAdName();
			this.mHandler.sendMessage(msg);
			nStore.putLongValue(
					"lastnoticetime", System.currentTimeMillis());
			this.pendingAward = null;
		}
	}

	/**
	 * Queues a SendOpenTask for the package on the shared thread pool and returns at once.
	 */
	public void sendOpenToServer(final String packageName) {
		ThreadPools.executor.execute(new SendOpenTask(this, packageName));
	}

	/**
	 * adIndex is the item's position in listenList, as passed in from scanAndCalculate.
	 */
	public void doAwardAnnounce(StepListener listener, String adId, String trackId, int adIndex) {
		ThreadPools.executor.execute(new StepReportTask(this, adIndex, adId, trackId, listener));
	}

	/**
	 * Must be called before onCreate, because the bundle and callbacks stored here reach
	 * PointWallManager only when onCreate finds a bundle.
	 */
	public void onAttach(Service service, AssetManager assetManager, Resources resources, Bundle bundle, DataRequestCallback mCallback, PointCallback pointCallback) {
		this.serviceContext = service;
		this.bundle = bundle;
		this.mCallback = mCallback;
		this.mPointCallback = pointCallback;
	}

	/**
	 * When there is no helper, which happens when onCreate had no bundle, the callback is dropped.
	 */
	public void setCallback(PointCallback pointCallback) {
		if (this.cpCallbackHelper != null) {
			this.cpCallbackHelper.mPointCallback = pointCallback;
		}

	}

	public void refresh(DataRequestCallback callback) {
		if (this.cpCallbackHelper != null) {
			this.cpCallbackHelper.setCallback(callback);
		}

	}
}
