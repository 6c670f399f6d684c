package com.valneno.pointwall;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * 监听服务与 PointWallManager 任务的消息处理
 */
final class ServiceMessageHandler extends Handler {
	final AppStartListenService service;

	ServiceMessageHandler(AppStartListenService service) {
		this.service = service;
	}

	@Override
	public final void handleMessage(Message msg) {
		PointWallManager manager = service.cpCallbackHelper;
		switch (msg.what) {
		case 0: // 体验时间不足就离开了应用
			toast(msg.obj + " 体验时间不足，请继续体验才能获得积分");
			break;
		case 2:
			manager.notifyLoadFailed("网络连接失败，无法获取广告");
			break;
		case 10:
			manager.notifyLoadFailed((String) msg.obj);
			break;
		case 9:
			manager.notifyAdListLoaded();
			break;
		case 5:
			toast("正在下载，请稍后");
			break;
		case 6:
			if (manager.mPointCallback != null) {
				manager.mPointCallback.onFailed((String) msg.obj);
			}
			break;
		case 8:
			if (manager.mPointCallback != null) {
				manager.mPointCallback.onSuccess((String) msg.obj);
			}
			break;
		case 7:
			toast("恭喜您获得:" + msg.obj + "积分");
			break;
		default:
			break;
		}
	}

	private void toast(String text) {
		Toast.makeText(service.serviceContext, text, Toast.LENGTH_LONG).show();
	}
}
