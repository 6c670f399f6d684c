/*
 * Holds the ShowActivity whose handler and awarding flag AwardFetcher and AwardLogReporter use.
 */
package com.valneno.pointwall;

final class AwardCoordinator {
	final ShowActivity activity;

	AwardCoordinator(ShowActivity activity) {
		this.activity = activity;
	}
}
