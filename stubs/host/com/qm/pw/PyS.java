/*
 * Stand-in for the host program's proxy service (plug-in mode). The real host loads the SDK
 * as a plug-in and is not part of this project; this small service only does what the SDK
 * expects of it: it creates AppStartListenService, hands it itself, its assets and resources,
 * a Bundle and the host's callbacks through CpSP.onAttach, and forwards the service calls.
 */
package com.qm.pw;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.qm.lo.inter.CpSP;
import com.qm.lo.inter.DataRequestCallback;
import com.qm.lo.inter.PointCallback;
import com.valneno.pointwall.AppStartListenService;

public class PyS extends Service {
	/** The host's callbacks and ids, set by the host app before the service starts. */
	public static DataRequestCallback dataCallback;
	public static PointCallback pointCallback;
	public static Bundle meta = new Bundle();
	/** The running plug-in, so that the host app can call refresh and setCallback. */
	public static CpSP plugin;

	@Override
	public void onCreate() {
		super.onCreate();
		plugin = new AppStartListenService();
		plugin.onAttach(this, getAssets(), getResources(), meta, dataCallback, pointCallback);
		plugin.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return plugin.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		plugin.onDestroy();
		plugin = null;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
