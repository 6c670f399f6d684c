/*
 * Requests the same ad list endpoint as AdListLoader but with flash=1. It stores the response in
 * QSdkManager.andatastr and posts it to the activity handler as message 15, without parsing it and
 * without starting a PageLoadTask.
 */
package com.valneno.pointwall;

import android.os.Message;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;

final class AdListRefresher implements Runnable {
	final ShowChromeClient chromeClient;

	AdListRefresher(ShowChromeClient chromeClient) {
		this.chromeClient = chromeClient;
	}

	@Override
	public final void run() {
		try {
			String data = HttpRequester.sendRequest(
					"http://wall.adsdk.example/index.php/androidwall/wall/adlist?",
					SdkCore.buildCommonParams() + "&flash=1",
					true);
			// A null response ends the task, and any exception on the way is printed rather than
			// thrown.
			if (data == null) {
				return;
			}
			QSdkManager.andatastr = data;
			// 广告列表数据
			Message dataMsg = this.chromeClient.activity.handler
					.obtainMessage();
			dataMsg.obj = data;
			dataMsg.what = 15;
			this.chromeClient.activity.handler.sendMessage(dataMsg);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
