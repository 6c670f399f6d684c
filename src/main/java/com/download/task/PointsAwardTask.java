/*
 * Sends an award request on a pool thread using the amount copied from the manager when the task
 * was built, so a later award call cannot change it; a null reply is dropped.
 */
package com.download.task;

final class PointsAwardTask implements Runnable {

	final EarnManager owner;
	final String point;

	PointsAwardTask(EarnManager manager) {
		owner = manager;
		point = manager.awardPoint;
	}

	public final void run() {
		String response = HttpRequester.sendRequest("http://api.adserver.example/api/sdk/wallboard/point/award?",
				EarnManager.urlParams + "&point=" + point + "&", false);
		if (response != null) {
			owner.parsePointsResponse(response);
		}
	}
}
