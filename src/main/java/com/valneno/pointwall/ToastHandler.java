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
		case 0:
			Toast.makeText(this.apkReceiver.mContext, "" + msg.obj,
					Toast.LENGTH_LONG).show();
			break;
		default:
			break;
		}
	}
}
