/*
 * Holds fixed switches for the SDK and for debug output, plus the API host, which the static
 * initializer assigns once.
 */
package com.download.task;

/**
 * API 配置常量
 */
public final class ApiConfig {

	public static final Boolean sdkEnabled = true;

	public static final Boolean debugEnabled = true;

	// API 主机
	public static final CharSequence apiHost;

	static {
		apiHost = "api.adserver.example";
	}
}
