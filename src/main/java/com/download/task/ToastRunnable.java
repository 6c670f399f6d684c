/*
 * Shows the given tips text as a long toast on the thread that runs it, and shows nothing when the
 * text is empty.
 */
package com.download.task;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {

	private final String tipsText;
	private final Context context;

	ToastRunnable(String tips, Context ctx) {
		this.tipsText = tips;
		this.context = ctx;
	}

	public final void run() {
		String msg = "" + tipsText;
		if (msg != null && msg.length() > 0) {
			Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
		}
	}
}
