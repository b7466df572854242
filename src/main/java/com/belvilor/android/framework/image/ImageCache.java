/*
 * Keeps decoded bitmaps in a size-bounded in-memory LRU map and maps each url to a hashed file
 * name on disk. It only reads disk files and never writes them.
 */
package com.belvilor.android.framework.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

import com.belvilor.android.framework.utils.FileHelper;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片缓存：内存 LruCache（按KB计）加磁盘文件 FileHelper.getImagesDir() + hashKeyForDisk(url) + ".0"
 */
public class ImageCache {

	private LruCache<String, Bitmap> memoryCache;

	public ImageCache(int memCacheSizeKb) {
		memoryCache = new LruCache<String, Bitmap>(memCacheSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Costs are in KB to match the cache size. A 100x100 ARGB_8888 bitmap is 40000
				// bytes, or 39 KB, and anything under 1 KB still counts as 1.
				return Math.max(bitmap.getByteCount() / 1024, 1);
			}
		};
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return memoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		memoryCache.put(url, bitmap);
	}

	public File getDiskCacheFile(String url) {
		return new File(FileHelper.getImagesDir(), hashKeyForDisk(url) + ".0");
	}

	/**
	 * Null when the file is missing or cannot be decoded.
	 */
	public Bitmap getBitmapFromDiskCache(String url) {
		File file = getDiskCacheFile(url);
		// Decodes the whole file at full size, with no sampling.
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public void clearMemCache() {
		memoryCache.evictAll();
	}

	/**
	 * The MD5 of key in lower-case hex, or key's hashCode when MD5 is unavailable.
	 */
	public static String hashKeyForDisk(String key) {
		try {
			// getBytes uses the platform default charset. The 16-byte digest gives a 32-character
			// file name.
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// This fallback name may start with a minus sign.
			return String.valueOf(key.hashCode());
		}
	}
}
