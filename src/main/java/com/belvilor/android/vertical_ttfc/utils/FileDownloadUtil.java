/*
 * Fetches a URL over HTTP and streams the response body into a local file. download opens the
 * connection and hands its input stream to saveToLocal, which copies it into a .tmp file and
 * renames that to the final name once the copy ends. generateFileName builds a date-and-version
 * name ending in .apk.
 */
package com.belvilor.android.vertical_ttfc.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileDownloadUtil {

	/**
	 * Any exception, such as a malformed URL or an HTTP error status raised by getInputStream, is
	 * printed and swallowed, so callers get no sign of failure.
	 */
	public static void download(String downPath, String localPath, String fileName) {
		HttpURLConnection urlConn = null;
		InputStream inputStream = null;
		try {
			URL url = new URL(downPath);
			urlConn = (HttpURLConnection) url.openConnection();

			urlConn.connect();

			inputStream = urlConn.getInputStream();
			
			saveToLocal(inputStream, localPath, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void saveToLocal(InputStream in, String dir, String fileName) {
		FileOutputStream fos = null;
		try {
			byte[] b = new byte[2014];
			File localFile = new File(dir);
			if(!localFile.exists()) {
				localFile.mkdirs();
			}
			// Writing under a .tmp name first means the final name appears only after the whole
			// stream has been copied; a leftover .tmp from an earlier run is deleted first.
			File saveFile = new File(localFile.getAbsolutePath() + File.separator + fileName + ".tmp");
			if(saveFile.exists()) {
				saveFile.delete();
			}
			saveFile.createNewFile();
			fos = new FileOutputStream(saveFile);
			int len = 0;
			// read returns -1 at end of stream; only the len bytes actually read are written, so a
			// short last chunk adds no padding.
			while ((len = in.read(b)) != -1) {
				fos.write(b, 0, len);
			}
			fos.flush();
			saveFile.renameTo(new File(localFile.getAbsolutePath() + File.separator + fileName));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Both streams are closed here on success and on failure, so the caller's input stream
			// is consumed and closed by this method.
			try {
				if(fos != null) {
					fos.close();
				}
				if(in != null) {
					in.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * For version 12 this yields yyyy-MM-dd_12_.apk, with an underscore before the extension; the
	 * date uses the device's default time zone.
	 */
	public static String generateFileName(int version) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return dateFormat.format(new Date()) + "_" + version + "_" + ".apk";
	}
}
