package com.valneno.pointwall;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

/**
 * 重新加载按钮的按下效果
 */
final class ButtonTouchListener implements View.OnTouchListener {
	final ShowActivity activity;

	ButtonTouchListener(ShowActivity activity) {
		this.activity = activity;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundColor(Color.rgb(0, 120, 170));
		} else if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			v.setBackgroundColor(Color.rgb(51, 181, 229));
		}
		return false;
	}
}
