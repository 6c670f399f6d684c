/*
 * Polls the award endpoint once and credits a pending award. Only the first element of the data
 * array is used: its log_id goes to AwardLogReporter, then message 8 is posted. If a listener is
 * registered, a toast text is posted as message 16 and earnedPoints is called. This method clears
 * the activity's awarding flag only on the empty, non-success and exception paths.
 */
package com.valneno.pointwall;

import android.os.Message;
import android.util.Log;

import com.download.task.EarnManager;
import com.download.task.HttpRequester;
import com.download.task.SdkCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class AwardFetcher implements Runnable {
	final AwardCoordinator coordinator;

	AwardFetcher(AwardCoordinator coordinator) {
		this.coordinator = coordinator;
	}

	@Override
	public final void run() {
		try {
			String data = HttpRequester
					.sendRequest(
							"http://mob.adsdk.example/index.php/androidwall/point/getaward?",
							SdkCore.buildCommonParams(), true);
			try {
				// A null response throws here and is caught by one of the two catch blocks, both
				// of which clear awarding.
				JSONObject result = new JSONObject(data);
				String status = result.getString("state");
				if (status.equalsIgnoreCase("success")) {
					String innerdata = result.getString("data");
					JSONArray dataArray = new JSONArray(innerdata);
					// An empty array means no pending award, so awarding is cleared to let the
					// next resume or index load try again.
					if (dataArray.length() == 0) {
						this.coordinator.activity.awarding = false;
						return;
					} else {
						JSONObject oneData = dataArray.getJSONObject(0);
						String logId = oneData.getString("log_id");
						float point = (float) oneData.getDouble("point");
						// run is called directly, so the report request finishes on this thread
						// before the messages below are posted.
						new AwardLogReporter(this.coordinator, logId).run();

						Message msg = this.coordinator.activity.handler
								.obtainMessage();
						msg.what = 8;
						this.coordinator.activity.handler.sendMessage(msg);

						if (EarnManager.earnNotifier != null) {
							Message toastMsg = this.coordinator.activity.handler
									.obtainMessage();
							toastMsg.what = 16;
							// The float is concatenated as text, so a point value of 5 gives
							// 恭喜您获得:5.0积分.
							toastMsg.obj = "恭喜您获得:" + point + "积分";
							this.coordinator.activity.handler
									.sendMessage(toastMsg);
							EarnManager.earnNotifier.earnedPoints(0.0F, point); // 增加积分
							Log.i("qnotice", "do");
						}
					}
				} else {
					this.coordinator.activity.awarding = false;
					return;
				}
			} catch (JSONException e2) {
				e2.printStackTrace();
				this.coordinator.activity.awarding = false;
			}
		} catch (Exception e) {
			this.coordinator.activity.awarding = false;
		}
	}
}
