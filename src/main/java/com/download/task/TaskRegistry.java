/*
 * Process-wide static list of DownloadInfo entries for downloads paused by lost network;
 * SegmentThread adds and removes them.
 */
package com.download.task;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存当前下载任务状态
 */
public final class TaskRegistry {
	public static List tasks = new ArrayList();

}
