package com.common.lib.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * SDK 共用的后台线程池
 */
public final class ThreadPools {

	public static final ExecutorService executor = Executors.newCachedThreadPool();

	public static ExecutorService getService() {
		return executor;
	}
}
