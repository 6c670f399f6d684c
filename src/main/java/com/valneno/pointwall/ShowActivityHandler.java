package com.valneno.pointwall;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.common.lib.util.ThreadPools;
import com.valneno.pointwall.util.AppLauncher;

import org.json.JSONObject;

import java.util.Map;

/**
 * 积分墙页面的消息处理
 */
final class ShowActivityHandler extends Handler {
	final ShowActivity activity;
	final Activity that;

	ShowActivityHandler(ShowActivity activity, Activity that) {
		this.activity = activity;
		this.that = that;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: // javascript: 地址
			activity.webView.loadUrl((String) msg.obj);
			break;
		case 1: // 首页加载完成
		case 15: // 广告列表
		case 19: // 客服页加载完成
			activity.webView.loadUrl("javascript:showData(" + JSONObject.quote((String) msg.obj) + ")");
			break;
		case 3: // 下载完成，安装
			Map map = (Map) msg.obj;
			AppLauncher.installApk((String) map.get("pack"), (String) map.get("name"), that);
			break;
		case 5:
			Toast.makeText(that, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
			break;
		case 6:
			that.finish();
			break;
		case 7: // 广告状态
			activity.webView.loadUrl("javascript:showStatus(" + msg.obj + ")");
			break;
		case 8: // 领取下一条奖励
			if (!ThreadPools.getService().isShutdown()) {
				ThreadPools.getService().execute(new AwardFetcher(activity.awardCoordinator));
			}
			break;
		case 12:
			Toast.makeText(that, "反馈提交成功", Toast.LENGTH_SHORT).show();
			break;
		case 9:
			activity.webView.loadUrl(activity.indexUrl);
			break;
		case 16:
			Toast.makeText(that, "" + msg.obj, Toast.LENGTH_LONG).show();
			break;
		case ShowActivity.ENDURL:
			activity.webView.loadUrl(activity.indexUrl + "#" + msg.obj);
			break;
		case 20:
			Toast.makeText(that, "页面加载失败", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}
}
