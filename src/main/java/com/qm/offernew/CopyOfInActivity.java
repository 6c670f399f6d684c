/*
 * Runs a screen whose buttons drive a points SDK: it shows offers, shows the balance, spends 30
 * points or awards 10. The activity registers itself as the SDK's notifier, so balance results
 * come back through getPoints or getPointsFailed. Both post the shared refreshTask to mHandler.
 * onCreate initialises the SDK before any other SDK call.
 */
package com.qm.offernew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.valneno.pointwall.QEarnNotifier;
import com.valneno.pointwall.QSdkManager;

public class CopyOfInActivity extends Activity implements OnClickListener,
		QEarnNotifier {
	TextView pointsText;
	/**
	 * Last reported balance as text; a failed fetch leaves it unchanged.
	 */
	String pointsValue;
	/**
	 * Created while the activity is constructed, so posted tasks run on that thread rather than
	 * the SDK's callback thread.
	 */
	final Handler mHandler = new Handler();

	/**
	 * One runnable, built with this activity, reused for every balance result.
	 */
	final Runnable refreshTask = new PointsRefresher(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.copy_of_main);

		mContext = this;

		QSdkManager.init(this, "YOUR_APP_ID",
				"YOUR_APP_SECRET");
		QSdkManager.getsdkInstance(this).initOfferAd(this);

		Button pointsButton = (Button) findViewById(R.id.points);
		pointsButton.setOnClickListener(this);

		Button minusButton = (Button) findViewById(R.id.minus);
		minusButton.setOnClickListener(this);

		Button plusButton = (Button) findViewById(R.id.plus);
		plusButton.setOnClickListener(this);

		pointsText = (TextView) findViewById(R.id.points_display);

		Button offersButton = (Button) findViewById(R.id.offers);
		offersButton.setOnClickListener(this);

		QSdkManager.getsdkInstance().showOffers(CopyOfInActivity.this);
	}

	public void onClick(View v) {
		// Only Button views are handled, and an id not listed below does nothing.
		if (v instanceof Button) {
			switch (v.getId()) {

			case R.id.offers:
				QSdkManager.getsdkInstance().showOffers(this);
				break;

			case R.id.points:
				QSdkManager.getsdkInstance().showpoints(this);
				break;

			case R.id.minus:
				QSdkManager.getsdkInstance().spendPoints(
						new SpendPointsCallback(this), 30);
				break;

			case R.id.plus:
				QSdkManager.getsdkInstance().awardPoints(CopyOfInActivity.this,
						10);
				break;

			}
		}
	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first one after onCreate, so the balance is fetched
		// again whenever the screen returns.
		QSdkManager.getsdkInstance().showpoints(CopyOfInActivity.this);
		super.onResume();
	}

	// sdk points callback method
	// the UI update is posted through mHandler

	@Override
	public void getPoints(float pointsNumber) {
		pointsValue = String.valueOf(pointsNumber);
		mHandler.post(refreshTask);
	}

	// called when fetching of points fails
	// again UI access is done using mHandler

	@Override
	public void getPointsFailed(String errorString) {
		mHandler.post(refreshTask);
	}

	// Callback method is called when user has earned points
	@Override
	public void earnedPoints(float pointstotal, float pointsearned) {
	}

	private Context mContext;


}
