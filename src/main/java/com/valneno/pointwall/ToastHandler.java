/*
 * Shows msg.obj as a long toast in the ApkReceiver's context when a message with what 16 arrives;
 * other codes are ignored.
 */
package com.valneno.pointwall;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

final class ToastHandler extends Handler {
	final ApkReceiver apkReceiver;

	ToastHandler(ApkReceiver apkReceiver) {
		this.apkReceiver = apkReceiver;
	}

	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 16:
			// The concatenation shows a null obj as the text null instead of throwing.
			Toast.makeText(this.apkReceiver.receiverContext, "" + msg.obj,
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
}
