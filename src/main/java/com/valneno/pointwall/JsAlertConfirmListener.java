/*
 * Confirms the pending JavaScript alert when its OK button is clicked, which lets the page script
 * continue. ShowChromeClient makes the dialog non-cancelable, so the alert is resolved through
 * this click.
 */
package com.valneno.pointwall;

import android.content.DialogInterface;
import android.webkit.JsResult;

final class JsAlertConfirmListener implements DialogInterface.OnClickListener {
	final ShowChromeClient chromeClient;

	private final JsResult jsResult;

	JsAlertConfirmListener(ShowChromeClient chromeClient, JsResult jsResult) {
		this.chromeClient = chromeClient;
		this.jsResult = jsResult;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.jsResult.confirm();
	}
}
