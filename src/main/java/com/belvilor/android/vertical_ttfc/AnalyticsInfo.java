/*
 * Defines the short event codes and page identifiers used in analytics reports. It also supplies
 * AbstractClientInfo with this client's device MAC address, app tag and version name.
 */
package com.belvilor.android.vertical_ttfc;

import android.content.Context;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.AbstractClientInfo;
import com.belvilor.android.framework.utils.DeviceUtil;

/**
 * Each constant is a short code string rather than a readable name.
 */
public class AnalyticsInfo extends AbstractClientInfo {

	/**
	 * 应用启动
	 */
	public static final String EVENT_LAUNCH = "lh";

	
	/**
	 * 应用开始播放视频	
	 */
	public static final String EVENT_START_PLAY = "stp";
	/**
	 * 应用结束播放视频
	 */
	public static final String EVENT_STOP_PLAY = "st";
	
	/**
	 * 点击收藏按钮
	 */
	public static final String EVENT_FAV = "fav";
	
	/**
	 * 点击分享按钮
	 */
	public static final String EVENT_SHARE = "sv";
	
	/**
	 * 点击搜索按钮
	 */
	public static final String EVENT_SEARCH = "search";
	
	/**
	 * 点击搜索结果
	 */
	public static final String EVENT_SEARCH_RESULT_CLICK = "src";
	/**
	 * 网络状态变化
	 */
	public static final String EVENT_NETWORK_STATUS = "nws";
	/**
	 * 进入频道页面
	 */
	public static final String EVENT_ENTER_CHANNEL_PAGE = "ec";
	
	/**
	 * 设置页面更改空间策略
	 */
	public static final String EVENT_SETTINGS_CHANGE_SPACE = "c0s ";
	
	/**
	 * 应用退出
	 */
	public static final String EVENT_EXIT = "et";

	
	//以下是页面标识
	/**
	 * 首页
	 */
	public static final String PAGE_FLAG_HOME = "phome";
	
	/**
	 * 全屏播放页面
	 */
	public static final String PAGE_FLAG_PLAY_BIG = "pplayb";
	
	/**
	 * 非全屏播放页面
	 */
	public static final String PAGE_FLAG_PLAY_SMALL = "pplays";


	/**
	 * 我的空间
	 */
	public static final String PAGE_FLAG_ZEROM = "pzerom";
	
	/**
	 * 播放历史页面
	 */
	public static final String PAGE_FLAG_HIS = "phis";
	
	/**
	 * 收藏页面
	 */
	public static final String PAGE_FLAG_FAV = "pfav";
	
	public AnalyticsInfo(Context context) {
		super(context);
	}

	@Override
	protected String getMacAddress() {
		// The MAC address comes from DeviceUtil without using the context passed to the
		// constructor.
		return DeviceUtil.getMacAddress();
	}

	@Override
	protected String getAppName() {
		// The app name reported is the shared Config.CLIENT_TAG constant, not the app's display
		// label.
		return Config.CLIENT_TAG;
	}

	@Override
	protected String getAppVersion() {
		// Reads the version from the WaquApplication singleton, so that application instance must
		// exist before this is called.
		return WaquApplication.getInstance().getVersionName();
	}
}
