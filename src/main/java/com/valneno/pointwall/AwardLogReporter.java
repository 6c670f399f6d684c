/*
 * Reports one award's log_id to the awardpoint endpoint through a signed request built from the
 * common parameters. AwardFetcher calls run directly after picking the award.
 */
package com.valneno.pointwall;

import com.download.task.HttpRequester;
import com.download.task.SdkCore;

final class AwardLogReporter implements Runnable {
	private final String logId;
	final AwardCoordinator coordinator;

	AwardLogReporter(AwardCoordinator coordinator, String logId) {
		this.coordinator = coordinator;
		this.logId = logId;
	}

	@Override
	public final void run() {
		// Any failure is swallowed, so the caller goes on without knowing whether the report
		// arrived.
		try {
			HttpRequester
					.sendSignedRequest(
							"http://exp.adsdk.example/api/sdk/wallboard/point/awardpoint?",
							SdkCore.buildCommonParams() + "&log_id="
									+ this.logId);
		} catch (Exception e) {
		}
	}
}
