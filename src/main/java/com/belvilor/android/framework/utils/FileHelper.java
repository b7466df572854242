/*
 * Manages the app's cache directories and disk figures, and answers questions about files. Every
 * path comes from getRootDirectory, which picks external storage when it is mounted and otherwise
 * the internal cache, so images, videos, favs and app folders move together. A cached video is a
 * set of segment files named wid.0 to wid.(n-1). The downloaded checks look only at segment 0,
 * while the full-download checks derive n from the video's "@@@@"-separated download URL in
 * VideoStatusTable and look at the last segment. It also provides recursive size and delete
 * helpers, a byte-count formatter, a file copy and an extension-based MIME lookup.
 */
package com.belvilor.android.framework.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.DecimalFormat;

/**
 * 磁盘空间查询
 */
public class FileHelper {

	/**
	 * 初始化程序缓存文件夹目录
	 */
	public static void init() {
		// Must run before files are written, since the other helpers build paths under these
		// folders without creating them.
		FileHelper.mkDirs(getImagesDir());
		FileHelper.mkDirs(getVideosDir());
		FileHelper.mkDirs(getFavsDir());
		FileHelper.mkDirs(getAppDir());
	}

	public static String getImagesDir() {
		return FileHelper.getRootDirectory(Application.getInstance()) + "/images/";
	}

	public static String getVideosDir() {
		return FileHelper.getRootDirectory(Application.getInstance()) + "/videos/";
	}

	public static String getFavsDir() {
		return FileHelper.getRootDirectory(Application.getInstance()) + "/favs/";
	}

	public static String getAppDir() {
		return FileHelper.getRootDirectory(Application.getInstance()) + "/app/";
	}

	public static void mkDirs(String dir) {
		File f = new File(dir);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * 获取SDCARD目录，如果获取不到，则返回Android data目录
	 */
	public static String getRootDirectory(Context context) {
		// The result can change at runtime if the storage is mounted or removed, and with it every
		// directory above.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory() + "/Android/data/" + context.getPackageName() + "/cache";
		} else {
			return context.getCacheDir().getPath();
		}
	}

	/**
	 * 获取磁盘总空间大小
	 * @return 磁盘总空间大小
	 */
	public static long getDiskCount() {
		File diskDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			diskDir = Environment.getExternalStorageDirectory();
		} else {
			diskDir = Environment.getRootDirectory();
		}
		StatFs sf = new StatFs(diskDir.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();

		// Both factors are long, so the product does not overflow for large volumes.
		return blockSize * blockCount;
	}
	
	/**
	 * 获取磁盘可用空间大小
	 * @return 磁盘可用空间大小
	 */
	public static long getAvailableDiskCount() {
		File diskDir;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			diskDir = Environment.getExternalStorageDirectory();
		} else {
			diskDir = Environment.getRootDirectory();
		}
		StatFs sf = new StatFs(diskDir.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();

		// For example, 4096-byte blocks with 2560 free give 10,485,760 bytes, exactly
		// VideoExpireder.LAST_SPACE.
		return blockSize * availCount;
	}
	
	/**
	 * 取得文件夹大小
	 * @param f 文件或文件夹
	 * @return 占用的字节数
	 */
	public static long getDirSize(File f)
	{
	long size = 0;
	if (f.exists()) {
		if (f.isDirectory()) {
			File flist[] = f.listFiles();
			// An empty or unreadable directory counts as 0 bytes.
			if (flist == null || flist.length == 0) {
				return 0;
			}
			for (int i = 0; i < flist.length; i++)
			{
				if (flist[i].isDirectory()) {
					// Subdirectories are added by recursion, so the total covers the whole tree.
					size = size + getDirSize(flist[i]);
				}
				else {
					size = size + flist[i].length();
				}
			}
		} else {
			size = f.length();
		}
	}
		return size;
	}
	
	/**
	 * adapter size and format it
	 * @param fileSize 字节数
	 * @return 格式化后的大小
	 */
	public static String formatFileSize(long fileSize) {
		String result = "0M";

		// Zero gets the fixed text "0M"; other sizes pick a unit by range, for example 1536 gives
		// "1.5K" and 512 gives "512.0B".
		if (fileSize == 0L) {
			return result;
		}

		DecimalFormat df = new DecimalFormat("#.0");

		if (fileSize < 1024L) {
			result = df.format((double) fileSize) + "B";
		} else if (fileSize < 1024L * 1024L) {
			result = df.format(fileSize / 1024.0) + "K";
		} else if (fileSize < 1024L * 1024L * 1024L) {
			result = df.format(fileSize / (1024.0 * 1024)) + "M";
		} else {
			result = df.format(fileSize / (1024.0 * 1024 * 1024)) + "G";
		}

		return result;
	}
	
	/**
	 * delete File or directory
	 * @param fileName 文件或目录路径
	 * @return 是否删除成功
	 */
	public static boolean delete(String fileName) {
		File file = new File(fileName);
		// A path that does not exist reports failure, not success.
		if (!file.exists()) {
			return false;
		} else {
			if (file.isFile())
				return deleteFile(fileName);
			else
				return deleteDir(fileName);
		}
	}

	/**
	 * delete File
	 * @param fileName 文件路径
	 * @return 是否删除成功
	 */
	public static boolean deleteFile(String fileName) {
		File file = new File(fileName);
		// 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
		if (file.exists() && file.isFile()) {
			if (file.delete()) {

				return true;
			} else {

				return false;
			}
		} else {

			return false;
		}
	}

	/**
	 * 删除目录下的所有文件和子目录中的文件，目录本身保留
	 * @param dir 目录路径
	 * @return 是否全部删除成功
	 */
	public static boolean deleteDir(String dir) {
		// A trailing separator is added so that the path names the directory itself.
		if (!dir.endsWith(File.separator))
			dir = dir + File.separator;
		File dirFile = new File(dir);
		// 如果dir对应的文件不存在，或者不是一个目录，则退出
		if (!dirFile.exists() || !dirFile.isDirectory()) {

			return false;
		}
		boolean flag = true;
		// 删除文件夹下的所有文件(包括子目录)
		File[] files = dirFile.listFiles();
		// Recursion clears subdirectories but keeps them, and the first failure stops the walk and
		// is returned.
		for (File file : files) {
			// 删除子文件
			if (file.isFile()) {
				flag = deleteFile(file.getAbsolutePath());
				if (!flag)
					break;
			}
			// 删除子目录
			else {
				flag = deleteDir(file.getAbsolutePath());
				if (!flag)
					break;
			}
		}
		return flag;
	}

	public static boolean copyFile(String localFilePath, String copyedFilePath) {
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			File localFile = new File(localFilePath);
			File copyFile = new File(copyedFilePath);
			// Any existing destination is removed first, so a missing source leaves no old copy
			// behind and returns false.
			if (copyFile.exists()) {
				copyFile.delete();
			}
			if (localFile.exists()) {
				fis = new FileInputStream(localFile);
				fos = new FileOutputStream(copyFile);
				int len = 0;
				byte[] buf = new byte[20 * 1024];
				while ((len = fis.read(buf)) != -1) {
					fos.write(buf, 0, len);
				}
				fos.flush();
				fos.close();
				fis.close();
				return true;
			}
		} catch (Exception e) {
			LogUtil.e(e);
			// 出错时也关闭两个流
			try {
				if (fis != null) {
					fis.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ce) {
				LogUtil.e(ce);
			}
		}
		return false;
	}
	
	/**
	 * 判断视频是否下载(优先判断favs目录)
	 */
	public static boolean downloadedVideo(String wid) {
		// Favs is checked first and short-circuits, and only the first segment's existence counts.
		return (downloadedFavVideo(wid) || downloadedZeromVideo(wid));
	}

	/**
	 * 判断视频是否全部下载，包括Favs和Videos目录
	 */
	public static boolean fullDownloadedVideo(Video video) {
		return (fullDownloadedFavVideo(video) || fullDownloadedZeromVideo(video));
	}

	/**
	 * 判断是否已经缓存到favs目录
	 * @param wid 视频id
	 * @return 第一段视频文件是否存在
	 */
	public static boolean downloadedFavVideo(String wid) {
		return new File(getFavsDir() + wid + ".0").exists();
	}
	
	/**
	 * 判断是否已经缓存到Videos目录
	 * @param wid 视频id
	 * @return 第一段视频文件是否存在
	 */
	public static boolean downloadedZeromVideo(String wid) {
		return new File(getVideosDir() + wid + ".0").exists();
	}
	
	/**
	 * 判断全部视频文件是否都已经缓存到Favs目录
	 */
	public static boolean fullDownloadedFavVideo(Video video) {
		String tempDownloadPath = VideoStatusTable.getInstance().getDownloadUrl(video.wid);
		if(!StringUtil.isNull(tempDownloadPath)){
			String[] pathArray = tempDownloadPath.split("@@@@");
			// Three URL parts mean the check looks for wid.2 and treats its presence as a complete
			// download.
			return new File(getFavsDir() + video.wid + "." + (pathArray.length - 1)).exists();
		}
		return false;
	}

	/**
	 * 判断全部视频文件是否都已经缓存到Videos目录
	 */
	public static boolean fullDownloadedZeromVideo(Video video) {
		String tempDownloadPath = VideoStatusTable.getInstance().getDownloadUrl(video.wid);
		if(!StringUtil.isNull(tempDownloadPath)){
			String[] pathArray = tempDownloadPath.split("@@@@");
			return new File(getVideosDir() + video.wid + "." + (pathArray.length - 1)).exists();
		}
		return false;
	}
	
	/** 
	* 判断文件的MimeType 
	* @param filePath 文件路径
	*/  
	public static String getMIMEType(String filePath) {  
		File file = new File(filePath);
		return getMIMEType(file);
	}
	
	/** 
	* 判断文件的MimeType 
	* @param f 文件
	*/  
	public static String getMIMEType(File f) {  
	  
	  String type="";  
	  String fName=f.getName();  
	  /* 取得扩展名 */  
	  String end=fName.substring(fName.lastIndexOf(".")+1,fName.length()).toLowerCase();   
	  
	  /* 按扩展名的类型决定MimeType */  
	  if(end.equals("m4a")||end.equals("mp3")||end.equals("mid")||  
	    end.equals("xmf")||end.equals("ogg")||end.equals("wav")){  
	   type="audio";  
	  }else if(end.equals("3gp")||end.equals("mp4")){  
	   type="video";  
	  }else if(end.equals("jpg")||end.equals("gif")||end.equals("png")||  
	    end.equals("jpeg")||end.equals("bmp")){  
	   type="image";  
	  }else if(end.equals("apk")){  
	   type="application/vnd.android.package-archive";  
	  }else{  
	   type="*";  
	  }  
	  /*如果无法直接打开，就跳出软件列表给用户选 */  
	  if(end.equals("apk")) {  
	  }else{  
	   type += "/*";  
	  }   
	  return type;  
	 }  
}
