package com.qm.lo.inter;

import android.app.Service;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Bundle;

/**
 * 插件服务：宿主的代理服务通过它运行 AppStartListenService
 */
public interface CpSP {

	void onAttach(Service service, AssetManager assetManager, Resources resources, Bundle bundle,
			DataRequestCallback callback, PointCallback pointCallback);

	void setCallback(PointCallback pointCallback);

	void refresh(DataRequestCallback callback);

	void onCreate();

	int onStartCommand(Intent intent, int flags, int startId);

	void onDestroy();
}
