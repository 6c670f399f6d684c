package com.download.task;

final class PointsSpendTask implements Runnable {

	final EarnManager owner;

	PointsSpendTask(EarnManager manager) {
		owner = manager;
	}

	public final void run() {
		String response = HttpRequester.sendRequest("http://api.adserver.example/api/sdk/wallboard/point/spend?",
				EarnManager.urlParams + "&point=" + owner.spendPoint + "&", false);
		if (response != null) {
			owner.parsePointsResponse(response);
		}
	}
}
