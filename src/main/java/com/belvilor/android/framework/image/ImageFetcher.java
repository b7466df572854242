/*
 * Serves bitmaps to ImageViews from memory, then from the disk file, then from the network. Misses
 * are loaded on a three-thread pool and applied through a main-looper Handler. loadImage records
 * the url each view last asked for, and a posted result is applied only if that record still
 * matches. setMemCacheSizePercent must run before any load, since it creates the ImageCache that
 * every other method uses.
 */
package com.belvilor.android.framework.image;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载：先查内存缓存，再查磁盘缓存，最后从网络下载到磁盘缓存
 */
public class ImageFetcher {

	private Context mContext;
	private ImageCache mImageCache;
	private ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private Handler mMainHandler = new Handler(Looper.getMainLooper());
	// The url each ImageView waits for; touched on the main thread only. A view reused by a list
	// row for another url drops the late result of its old url.
	private Map<ImageView, String> mPendingViews = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context) {
		this.mContext = context.getApplicationContext();
	}

	/**
	 * Sizes the memory cache as a share of the app's memory class, e.g. 0.2f for a fifth. Any
	 * bitmaps cached before are dropped.
	 */
	public void setMemCacheSizePercent(Context context, float percent) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// With a memory class of 64 MB and percent 0.2f, the cache gets round(0.2 × 64 × 1024) =
		// 13107 KB.
		mImageCache = new ImageCache(Math.round(percent * am.getMemoryClass() * 1024));
	}

	/**
	 * Sets the bitmap at once when it is in memory; otherwise loads it on a worker thread and sets
	 * it on the main thread, if the view still waits for this url.
	 */
	public void loadImage(final String url, final ImageView imageView) {
		if (StringUtil.isNull(url)) {
			return;
		}
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
		// The mapping is updated even on a memory hit, so an earlier pending load for another url
		// can no longer overwrite this bitmap.
		String previous = mPendingViews.put(imageView, url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Only a switch to a different url clears the view; asking again for the same url leaves
		// the current image in place.
		if (previous != null && !previous.equals(url)) {
			// 复用的View先清除旧图片
			imageView.setImageDrawable(null);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = loadBitmap(url);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null bitmap leaves whatever the view already shows.
						if (loaded != null && url.equals(mPendingViews.get(imageView))) {
							imageView.setImageBitmap(loaded);
						}
					}
				});
			}
		});
	}

	/**
	 * Loads on the calling thread (not the main thread), so the disk file exists afterwards when
	 * the download worked. imgResp may be null.
	 */
	public void syncLoadImage(String url, ImageResponse imgResp) {
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
		if (bitmap == null) {
			// A miss here goes to disk and then to the network on this thread, filling both caches
			// on success.
			bitmap = loadBitmap(url);
		}
		if (imgResp != null) {
			imgResp.onResponse(url, bitmap);
		}
	}

	/**
	 * Frees the memory cache (the app calls this on low memory). The disk files stay, since
	 * sharing attaches them.
	 */
	public void clearCache() {
		mImageCache.clearMemCache();
	}

	/**
	 * Disk cache first, then the network into the disk cache. The decoded bitmap goes into the
	 * memory cache. Null when the image cannot be had.
	 */
	private Bitmap loadBitmap(String url) {
		Bitmap bitmap = mImageCache.getBitmapFromDiskCache(url);
		if (bitmap == null && downloadToDisk(url, mImageCache.getDiskCacheFile(url))) {
			bitmap = mImageCache.getBitmapFromDiskCache(url);
		}
		if (bitmap != null) {
			// Fresh downloads and disk hits alike are put in memory, so the next lookup skips the
			// disk.
			mImageCache.addBitmapToMemCache(url, bitmap);
		}
		return bitmap;
	}

	/**
	 * Writes to a temporary file beside target and renames it, so a half-written file is never
	 * read as the cached image.
	 */
	private boolean downloadToDisk(String url, File target) {
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		File tmp = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 response writes nothing and leaves any existing cache file untouched.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			target.getParentFile().mkdirs();
			// The temp file sits in the target directory so the rename stays on one file system.
			// The prefix is the cache name, well over the three characters createTempFile needs.
			tmp = File.createTempFile(target.getName(), ".tmp", target.getParentFile());
			in = conn.getInputStream();
			out = new FileOutputStream(tmp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Closed before the rename so that all bytes are written first. Nulling out keeps the
			// finally block from closing it twice.
			out.close();
			out = null;
			return tmp.renameTo(target);
		} catch (IOException e) {
			LogUtil.e(e);
			return false;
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
			if (tmp != null) {
				// After a successful rename nothing is left at tmp, so this only removes a partial
				// or unrenamed file.
				tmp.delete();
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
