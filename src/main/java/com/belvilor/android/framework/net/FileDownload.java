/*
 * Each call starts its own thread. The Handler receives MSG_START first, then MSG_PROGRESS with
 * rising arg1 values, and finally MSG_DONE or, after an IOException, MSG_FAILED. A failed download
 * deletes its partial file.
 */
package com.belvilor.android.framework.net;

import android.content.Context;
import android.os.Handler;

import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：在后台线程把文件下载到 getFilesDir() 下，并通过Handler通知进度
 */
public class FileDownload {

	private static final int MSG_START = 0;
	private static final int MSG_PROGRESS = 1; // arg1 为百分比
	private static final int MSG_DONE = 2;
	/**
	 * These are private, so a receiving Handler has to match the raw values 0 to 3.
	 */
	private static final int MSG_FAILED = 3;

	private Context mContext;

	public FileDownload(Context context) {
		this.mContext = context;
	}

	public void download(final String url, final String fileName, final Handler handler) {
		new Thread() {
			@Override
			public void run() {
				// An existing file with this name is overwritten.
				File file = new File(mContext.getFilesDir(), fileName);
				handler.sendMessage(handler.obtainMessage(MSG_START, 0, 0));
				HttpURLConnection conn = null;
				InputStream in = null;
				OutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
					}
					// -1 when the length is unknown; then no progress is reported.
					long total = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					long done = 0;
					int lastPercent = 0;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						done += len;
						// Long arithmetic keeps done × 100 from overflowing. With total 20000 and
						// reads that fill the 8192-byte buffer, the percents go 40, 81, 100.
						int percent = total > 0 ? (int) (done * 100 / total) : 0;
						// Only increases are sent, so the handler sees each percent at most once
						// and never a drop.
						if (percent > lastPercent) {
							lastPercent = percent;
							handler.sendMessage(handler.obtainMessage(MSG_PROGRESS, percent, 0));
						}
					}
					out.close();
					out = null;
					// 安装程序需要读取此文件
					file.setReadable(true, false);
					// Sent only after the file is closed and made readable for all, so the
					// receiver can use it at once.
					handler.sendMessage(handler.obtainMessage(MSG_DONE, 100, 0));
				} catch (IOException e) {
					LogUtil.e(e);
					// Deletes the partial file, or nothing if it was never created, before
					// reporting the failure.
					file.delete();
					handler.sendMessage(handler.obtainMessage(MSG_FAILED));
				} finally {
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						LogUtil.e(e);
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}
}
