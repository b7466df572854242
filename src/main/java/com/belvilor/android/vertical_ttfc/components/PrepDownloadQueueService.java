/*
 * Background service that decides whether to start DownloadService. Off Wi-Fi it stops at once. On
 * Wi-Fi it starts the download service directly if a queued video has downloadedZeromVideo false
 * and either no status row or download status 0. Otherwise it asks the server for a new queue of
 * 20 videos, with itself as the consumer, and starts DownloadService when that list is non-empty.
 * The check that starts DownloadService, the Wi-Fi check, each response and each error all end by
 * stopping the service.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.service.DataRequest;
import com.belvilor.android.framework.service.IConsumer;
import com.belvilor.android.framework.service.PrepDownloadProducer;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_ttfc.config.ParamBuilder;
import com.belvilor.android.vertical_ttfc.config.WaquAPI;

import java.util.List;

/**
 * 已缓存视频列表队列下载服务
 */
public class PrepDownloadQueueService extends Service implements IConsumer<List<Video>>{
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("--------PrepDownloadQueueService.onCreate");
	}
	
	/**
	 * 检查队列下载服务状态
	 * @return true 服务可以继续，false 服务可以停止
	 */
	private boolean checkServiceState(){
		//非wifi情况下停止
		if(NetworkUtil.getNetType() != ConnectivityManager.TYPE_WIFI){
			// Returns false below, so no queue request is made off Wi-Fi.
			stopService();
		}else{
			//检查数据队列 判断是否有可下载的视频, 有则启动下载服务并停止本服务
			List<Video> videos = PrepDownloadVideoTable.getInstance().getVideos();
			if(!CommonUtil.isEmpty(videos)){
				for(Video v : videos){
					//未下载完的视频
					if(!FileHelper.downloadedZeromVideo(v.wid)){
						Video vStatus = VideoStatusTable.getInstance().getVideo(v.wid);
						// The first such video is enough, and the scan stops there.
						if(vStatus == null || vStatus.downloadStatus == 0){
							startDownloadService();
							stopService();
							return false;
						}
					}
				}
				// Reached when every queued video is downloaded or has a non-zero status, so a
				// fresh queue is requested.
				return true;
			}else{
				return true;
			}
		}
		return false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if(checkServiceState()){
			startLoadDownloadQueue();
		}
		// Returns the base class's value whatever the check decided; the service stops itself
		// separately.
		return super.onStartCommand(intent, flags, startId);
	}
	
	private void startLoadDownloadQueue() {
		ParamBuilder pb = new ParamBuilder();
		pb.append("sid", DeviceUtil.getMacAddress());
		//生成新的视频队列
		pb.append("size", 20);
		
		DataRequest.create(PrepDownloadProducer.TYPE)
			.setRequestUrl(WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.DOWNLOAD_VIDEOS))
			.setConsumer(this)
			.submit();
	}
	
	@Override
	public void onResponse(List<Video> data) {
		if(!CommonUtil.isEmpty(data)){
			startDownloadService();
		}
		stopService();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onError(String message, Throwable tr) {
		stopService();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startDownloadService(){
		startService(new Intent(PrepDownloadQueueService.this, DownloadService.class));
	}
	
	private void stopService(){
		stopSelf();
	}
}
