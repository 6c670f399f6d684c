/*
 * Sends a spend request with the amount captured at construction and the shared parameters; a null
 * reply produces no callback at all.
 */
package com.download.task;

final class PointsSpendTask implements Runnable {

	final EarnManager owner;
	final String point;

	PointsSpendTask(EarnManager manager) {
		owner = manager;
		point = manager.spendPoint;
	}

	public final void run() {
		String response = HttpRequester.sendRequest("http://api.adserver.example/api/sdk/wallboard/point/spend?",
				EarnManager.urlParams + "&point=" + point + "&", false);
		if (response != null) {
			owner.parsePointsResponse(response);
		}
	}
}
