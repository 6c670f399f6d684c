package com.download.task;

import android.content.Context;

import com.valneno.pointwall.util.FileSaver;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到存储目录下的指定文件夹
 */
public final class FileDownloader {

	/**
	 * @return 0 成功，-1 失败
	 */
	public final int download(Context context, String fileUrl, String folder, String fileName) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(fileUrl).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			if (conn.getResponseCode() != 200) {
				return -1;
			}
			InputStream in = conn.getInputStream();
			try {
				return new FileSaver(context).saveFile(folder, fileName, in) == null ? -1 : 0;
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}
	}
}
