package com.valneno.pointwall;

import android.content.Context;

import com.qm.lo.utils.CustomAdBean;
import com.valneno.pointwall.util.StorageDirs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 自定义广告的下载：保存到 diy 目录，进度交给 PointWallManager.updateProgress
 */
final class DownloadTask extends Thread {
	final PointWallManager owner;
	private final Context context;
	private final CustomAdBean adBean;

	DownloadTask(PointWallManager owner, Context context, CustomAdBean adBean) {
		this.owner = owner;
		this.context = context;
		this.adBean = adBean;
		owner.isLoading = true;
	}

	@Override
	public final void run() {
		File target = new File(StorageDirs.getDiyDir(context) + adBean.getAd_subject());
		File temp = new File(target.getPath() + ".tmp");
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(adBean.getDownload_url()).openConnection();
			conn.setConnectTimeout(8000);
			conn.setReadTimeout(8000);
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			byte[] buffer = new byte[4096];
			int done = 0;
			int percent = 0;
			int len;
			while (owner.isLoading && (len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				done += len;
				int now = (int) (done * 100L / length);
				if (now > percent && now < 100) {
					percent = now;
					owner.updateProgress(percent, adBean.getAd_id());
				}
			}
			out.close();
			in.close();
			if (done == length && temp.renameTo(target)) {
				owner.updateProgress(100, adBean.getAd_id());
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		temp.delete();
		owner.isLoading = false;
	}
}
