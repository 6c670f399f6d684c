package com.download.task;

final class PointsAwardTask implements Runnable {

	final EarnManager owner;

	PointsAwardTask(EarnManager manager) {
		owner = manager;
	}

	public final void run() {
		String response = HttpRequester.sendRequest("http://api.adserver.example/api/sdk/wallboard/point/award?",
				EarnManager.urlParams + "&point=" + owner.awardPoint + "&", false);
		if (response != null) {
			owner.parsePointsResponse(response);
		}
	}
}
