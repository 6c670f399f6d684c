/*
 * Reads the display metrics and the resource configuration once, at construction, from the given
 * Context, then reports the density in dpi and the screen-size class; the values reflect the
 * screen at construction time.
 */
package com.download.task;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public final class ScreenInfo {
	private Context context;
	private DisplayMetrics metrics;//显示屏信息
	private Configuration configuration;

	public ScreenInfo(Context context) {
		super();
		this.context = context;
		this.metrics = new DisplayMetrics();
		((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(this.metrics);
		this.configuration = this.context.getResources().getConfiguration();
	}

	public final int getDensityDpi() {
		return metrics.densityDpi;
	}

	public final int getScreenLayoutSize() {
		// The mask keeps only the size bits, so the result compares directly with the
		// Configuration.SCREENLAYOUT_SIZE_* constants.
		return this.configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}
}
