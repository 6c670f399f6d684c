package com.valneno.pointwall.util;

import android.util.Log;

import com.download.task.ApiConfig;

/**
 * 调试日志：仅在 ApiConfig.debugEnabled 时输出
 */
public final class LogUtil {

    public static void i(String tag, String msg) {
        if (ApiConfig.debugEnabled) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (ApiConfig.debugEnabled) {
            Log.d(tag, msg);
        }
    }
}
