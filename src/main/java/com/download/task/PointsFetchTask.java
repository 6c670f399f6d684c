/*
 * Fetches the current point balance with the manager's shared parameters on a pool thread and
 * passes any non-null reply to the manager's parser.
 */
package com.download.task;

final class PointsFetchTask implements Runnable {

	final EarnManager owner;

	PointsFetchTask(EarnManager manager) {
		owner = manager;
	}

	public final void run() {
		String response = HttpRequester.sendRequest("http://api.adserver.example/api/sdk/wallboard/point/get?",
				EarnManager.urlParams, false);
		if (response != null) {
			owner.parsePointsResponse(response);
		}
	}
}
