/*
 * Gives one shared entry point for video lists. Local entries are read a page at a time from the
 * scan table, using a start offset and a size. Remote lists are fetched through the network
 * service and delivered to the caller's listener. The first context passed to getInstance is kept
 * for the life of the single instance.
 */
package com.belvilor.android.framework.lib;

import android.content.Context;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.ScanVideoTable;

import java.util.List;

public class VideoLib {

	private static VideoLib instance;

	private Context mContext;

	private VideoWebAPI mVideoAPI;

	private VideoLib(Context context){
		this.mContext = context;
		this.mVideoAPI = VideoWebAPI.getInstance(context);
	}

	public static synchronized VideoLib getInstance(Context context) {
		if (instance == null) {
			instance = new VideoLib(context);
		}
		return instance;
	}

	/**
	 * 获取本地视频列表数据
	 * @param from
	 * @param size
	 * @return
	 */
	public List<Video> getLocalVideos(int from , int size) {
		return ScanVideoTable.getInstance().getVideos(from, size);
	}

	/**
	 * 获取视频列表数据
	 * @param url
	 * @param listener
	 */
	public void getVideos(String url , RequestListener listener) {
		ServiceManager.getNetworkService().get(url, null, listener);
	}
}
