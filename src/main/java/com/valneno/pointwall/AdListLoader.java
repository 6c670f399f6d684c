/*
 * Fetches the ad list on a background thread and hands it to the wall screen. run stores the raw
 * response in QSdkManager.andatastr and posts it to the activity handler as message 15. When
 * parseResult is true it also parses the JSON, queues a PageLoadTask with the data field and may
 * post a server message as message 16.
 */
package com.valneno.pointwall;

import android.os.Message;

import com.common.lib.util.ThreadPools;
import com.download.task.HttpRequester;
import com.download.task.SdkCore;

import org.json.JSONException;
import org.json.JSONObject;

final class AdListLoader implements Runnable {
	final ShowActivity activity;

	private boolean parseResult;

	public AdListLoader(ShowActivity activity, boolean parseResult) {
		this.activity = activity;
		this.parseResult = parseResult;
	}

	@Override
	public final void run() {
		String data = HttpRequester.sendRequest(
				"http://wall.adsdk.example/index.php/androidwall/wall/adlist?",
				SdkCore.buildCommonParams() + "&flash=2",
				true);
		// A null response ends the task, with nothing stored or posted.
		if (data == null) {
			return;
		}
		QSdkManager.andatastr = data;
		// 广告列表数据
		Message dataMsg = this.activity.handler.obtainMessage();
		dataMsg.obj = data;
		dataMsg.what = 15;
		this.activity.handler.sendMessage(dataMsg);
		if (this.parseResult) {
			try {
				// A malformed body or a missing key throws JSONException here or below, and the
				// catch at the end only prints it.
				JSONObject result = new JSONObject(data);
				String status = result.getString("state");
				// Only a state of success, in any letter case, goes on to PageLoadTask; every
				// other state is ignored.
				if (status == null || !status.equalsIgnoreCase("success")) {
					// 请求失败时不做处理
				} else {
					String successCode = result.getString("successCode");
					String message = result.getString("successMessage");
					ThreadPools.executor
							.execute(new PageLoadTask(this.activity, result
									.getString("data")));
					// The successMessage is posted as message 16 only when successCode is 7111 and
					// the message is non-empty.
					if (successCode.equalsIgnoreCase("7111")) {
						if (message == null || message.equalsIgnoreCase("")) {
							return;
						} else {
							// 提示信息
							Message msg = this.activity.handler.obtainMessage();
							msg.what = 16;
							msg.obj = message;
							this.activity.handler.sendMessage(msg);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
