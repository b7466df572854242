/*
 * Starts the app's shared setup when the process is created, and keeps the process-wide instance,
 * the video picked for playback and one lazily built image fetcher. onCreate stores the instance
 * before init runs, because Config.init reaches the assets through getInstance. Static helpers ask
 * ActivityManager whether a process is in the foreground or a service is running.
 */
package com.belvilor.android.framework;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.image.ImageFetcher;
import com.belvilor.android.framework.log.ForceCloseHandler;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;

import java.util.List;

public class Application extends android.app.Application {

	/**
	 * Stays null until onCreate runs, so every static caller of getInstance depends on the system
	 * having created the application first.
	 */
	private static Application singleton;

	private Video mPlayVideo;

	private ImageFetcher imageFetcher;

	public static Application getInstance() {
		return singleton;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		singleton = this;
		init();
	}

	/**
	 * Order matters here. Config.init must finish before the LOG_ERR_FEED check, because that flag
	 * is only set from config.xml. getImageFetcher runs here so that onLowMemory finds a fetcher
	 * to clear.
	 */
	public void init() {
		FileHelper.init();
		Config.init();
		getImageFetcher();
		ServiceManager.init(singleton);
		if(Config.LOG_ERR_FEED){
			ForceCloseHandler.getInstance().init(singleton);
		}
	}
	
	@Override
	public void onLowMemory() {
		imageFetcher.clearCache();
		super.onLowMemory();
	}
	
	public int getVersionCode() {
		// Stays -1 when the package manager cannot find this package.
		int versionCode = -1;
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	public String getVersionName() {
		// Stays empty when the package lookup fails.
		String versionName = "";
		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}

	public void setPlayVideo(Video video){
		mPlayVideo = video;
	}

	public Video getPlayVideo(){
		return mPlayVideo;
	}
	public ImageFetcher getImageFetcher() {
		if (imageFetcher == null) {
			imageFetcher = new ImageFetcher(this);
			// Gives 0.2 of the memory cache share to images; the fetcher is built once and then
			// reused.
			imageFetcher.setMemCacheSizePercent(this, 0.2f);
		}
		return imageFetcher;
	}
	
	/**
	 * 判断应用程序处于前台
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isTopActivity(Context context, String packageName) {
		// Matches by process name, so the result is true only for a foreground process named
		// exactly as packageName; an empty process list gives false.
		ActivityManager activityManager = (ActivityManager)context.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		if(CommonUtil.isEmpty(appProcessInfos)) {
			return false;
		}
		for(RunningAppProcessInfo processInfo: appProcessInfos){
			if(processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& processInfo.processName.equals(packageName)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 判断服务是否启动
	 * 
	 * @param context
	 * @param serviceName
	 *            包名+service类名
	 * @return
	 */
	public static boolean isRuningService(Context context, String serviceName) {
		boolean isRun = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Checks at most the first 50 running services and compares only the class name, so
		// serviceName must be the full class name.
		List<RunningServiceInfo> serviceList = activityManager.getRunningServices(50);
		// 判断是否正常活动
		if (!CommonUtil.isEmpty(serviceList)) {
			for (RunningServiceInfo serviceInfo : serviceList) {
				if (serviceInfo.service.getClassName().equals(serviceName)) {
					isRun = true;
					break;
				}
			}
		}
		return isRun;
	}
}
