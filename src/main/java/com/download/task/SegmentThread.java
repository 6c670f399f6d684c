/*
 * Downloads one byte range into the shared .tmp file with an HTTP Range request, resuming from the
 * offset saved in a per-index .txt file. After each buffer it rewrites that offset, recomputes the
 * task-wide percentage and sends a what=7 message with the status JSON. If the network flag drops,
 * it stores the percentage and registers a DownloadInfo in TaskRegistry. Otherwise the last
 * segment to finish deletes the offset files, renames the .tmp file, saves the ad details, reports
 * the downloaded click and sends what=3.
 */
package com.download.task;

import android.os.Message;
import android.text.TextUtils;

import com.ads.tracking.PrefsStore;
import com.valneno.pointwall.NetworkReceiver;
import com.valneno.pointwall.util.BufferedRandomAccessFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

final class SegmentThread extends Thread {

	final DownloadTask task;
	int index;
	int startOffset;
	int endOffset;

	public SegmentThread(DownloadTask downloadTask, int startOffset, int endOffset, int index) {
		super();
		this.task = downloadTask;
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.index = index;
	}

	@Override
	public final void run() {
		BufferedRandomAccessFile buff = null;
		try {
			// 读取上次下载进度
			inSaveDir(task.adInfo.getAdName());
			File file = inSaveDir(task.adInfo.getAdName() + "_"
					+ this.index + ".txt");
			// The offset file holds the absolute position to resume from; for example, segment
			// 0-999 with a saved 400 resumes at 400 and counts 400 bytes as already done.
			if (file.exists() && file.length() > 0) {
				FileInputStream fis = new FileInputStream(file);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(fis));
				String offsetStr = reader.readLine();
				if (!TextUtils.isEmpty(offsetStr.trim())) {
					int hasReadOffset = Integer.parseInt(offsetStr.trim());
					task.downloadedBytes = hasReadOffset - startOffset;
					startOffset = hasReadOffset;
					// A saved offset at or past the segment end restarts the download from zero
					// with nothing counted.
					if (startOffset >= endOffset) {
						startOffset = 0;
						task.downloadedBytes = 0;
					}
				}
				fis.close();
				reader.close();
			}

			URL url = new URL(task.downloadUrl);
			HttpURLConnection httpURLConnection = (HttpURLConnection) url
					.openConnection();
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setConnectTimeout(8000);
			httpURLConnection.setReadTimeout(8000);
			// A negative endOffset (unknown length) sends an open-ended range such as "bytes=0-".
			httpURLConnection.setRequestProperty("Range", "bytes="
					+ this.startOffset + "-" + (this.endOffset >= 0 ? this.endOffset : ""));
			// 设置分段下载的头信息 Range bytes startOffset-endOffset
			if (httpURLConnection.getResponseCode() == 206) {// 200：请求全部资源成功,
																// 206:部分资源请求成功
				InputStream inputStream = httpURLConnection.getInputStream();
				byte[] buffer = new byte[1024];
				int len = -1;
				int downloadedBytes = 0;// 记录该线程下载量
				// 随机访问文件类
				File saveFile = inSaveDir(task.adInfo.getAdName()
						+ ".tmp");
				buff = new BufferedRandomAccessFile(
						saveFile, "rwd");
				buff.seek(this.startOffset);
				// The loop also ends when NetworkReceiver.isNetworkAvailable turns false, which
				// leads to the pause branch below.
				while ((len = inputStream.read(buffer)) != -1
						&& NetworkReceiver.isNetworkAvailable) {
					downloadedBytes += len;
					buff.write(buffer, 0, len);
					task.downloadedBytes += len;
					// The offset is rewritten after every buffer as startOffset plus the bytes
					// this thread wrote, so a restart resumes right after the last written chunk.
					FileOutputStream fos = new FileOutputStream(file);
					fos.write((startOffset + downloadedBytes + "").getBytes());
					fos.close();
					synchronized (task) {
						// Multiplying as long keeps downloadedBytes * 100 from overflowing int on
						// large files; for example, 5,000,000 of 20,000,000 bytes gives 25.
						task.progressPercent = task.length > 0 ? (int) (((long) task.downloadedBytes * 100) / task.length) : 0;
						Message message = Message.obtain();
						/*
						 * 下载进度：rate 为百分比，完成时 status 为 4
						 */
						try {
							// At 100 percent the status becomes 4 and the break leaves the read
							// loop, even if the stream has more data.
							if (task.progressPercent == 100) {
								task.statusJson.put("status", 4);
								message.what = 7;
								message.obj = task.statusJson.toString();
								task.handler.sendMessage(message);
								break;
							} else {
								task.statusJson.put("rate",
										task.progressPercent);
								message.obj = task.statusJson.toString();
								message.what = 7;
								task.handler.sendMessage(message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				buff.close();
				inputStream.close();
				httpURLConnection.disconnect();
				// When the network dropped, the progress is saved under the ad name plus "rate"
				// and the download is queued for a later resume; finishedCount is not incremented.
				if (!NetworkReceiver.isNetworkAvailable) {
					PrefsStore store = new PrefsStore(task.context, "download");
					store.putInt(task.adInfo.getAdName() + "rate",
							task.progressPercent);
					DownloadInfo download = new DownloadInfo();
					download.setHandler(task.handler);
					download.setAdInfo(task.adInfo);
					download.setThreadCount(task.threadCount);
					TaskRegistry.tasks.add(download);
					return;
				} else {
					task.finishedCount++;
				}
				// 所有线程下载完成删除临时文件,表示下载完成
				synchronized (task.downloadUrl) {
					// Only the segment that brings finishedCount up to threadCount runs the
					// completion steps.
					if (task.finishedCount == task.threadCount) {
						for (int i = 0; i < task.threadCount; i++) {
							File tempFile = inSaveDir(
									task.adInfo.getAdName() + "_" + i + ".txt");
							if (tempFile.exists()) {
								tempFile.delete();
							}
						}
						task.finishedCount = 0;
						DownloadTask.downloadState = 2;
						// The final path is saveDir joined directly to the ad name, the same
						// string sent as "name" in the what=3 map.
						saveFile.renameTo(new File(task.saveDir
								+ task.adInfo.getAdName()));
						// 保存下载完成的广告详细信息(id,track,time,name,tips)
						PrefsStore prefstore = new PrefsStore(task.context,
								"download");
						// Each detail is stored in the "download" preferences under the package
						// name plus a field suffix.
						prefstore.putString(task.adKeyPrefix + "id", task.adId);
						prefstore.putString(task.adKeyPrefix + "track",
								task.trackId);
						prefstore.putString(task.adKeyPrefix + "time",
								task.adInfo.getTimeNeedText());
						prefstore.putString(task.adKeyPrefix + "name",
								task.adInfo.getAdName());
						prefstore.putString(task.adKeyPrefix + "tips",
								task.adInfo.getTipsText());
						task.reportEvent(1);
						//任务执行成功
						Map map = new HashMap();
						map.put("name", task.saveDir + task.adInfo.getAdName());
						map.put("pack", task.adInfo.getPackageName());
						Message m = new Message();
						m.what = 3;
						m.obj = map;
						task.handler.sendMessage(m);
						// 从列表中删除任务
						for (int i = 0; i < TaskRegistry.tasks.size(); i++) {
							if (task.adKeyPrefix
									.equals(((DownloadInfo) TaskRegistry.tasks
											.get(i)).getAdInfo().getPackageName())) {
								TaskRegistry.tasks.remove(i);
								break;// 已找到
							}
						}
					}
				}
			}
		} catch (Exception e) {
			try {
				if (buff != null) {
					buff.close();
				}
			} catch (Exception e1) {
			}
			// This is also reached when a file name is rejected or the saved offset cannot be
			// parsed.
			task.handler.sendEmptyMessage(task.failedMessage);
		}
	}

	private File inSaveDir(String name) throws IOException {
		String basePath = new File(task.saveDir, ".").getCanonicalPath();
		if (!basePath.endsWith(File.separator)) {
			basePath += File.separator;
		}
		File f = new File(task.saveDir, name);
		if (!f.getCanonicalPath().startsWith(basePath)) {
			throw new IOException("Invalid file name: " + name);
		}
		return f;
	}
}
