package com.qm.lo.inter;

import java.util.List;

/**
 * 自定义广告列表回调（插件模式由宿主传入）
 */
public interface DataRequestCallback {

	void onSuccess(List list);

	void onFailed(String error);
}
