/*
 * Loads images through the Application's shared image fetcher, either into a view or without one.
 * The video variants choose the URL in this order: bigImgUrl, then imgUrl, then a thumbnail URL
 * built from the video's wid.
 */
package com.belvilor.android.framework.utils;

import android.widget.ImageView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.WaquAPI;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.image.ImageResponse;

/**
 * ImageUtil
 */
public class ImageUtil {

	public static void loadImage(String imgUrl, ImageView imageView) {
		Application.getInstance().getImageFetcher()
				.loadImage(imgUrl, imageView);
	}

	public static void syncLoadImage(String imgUrl, ImageResponse imgResp) {
		Application.getInstance().getImageFetcher()
				.syncLoadImage(imgUrl, imgResp);
	}
	
	public static void loadVideoImg(Video video, ImageView view) {
		String imgUrl;
		if(StringUtil.isNull(video.bigImgUrl)){
			imgUrl = video.imgUrl;
		} else {
			imgUrl = video.bigImgUrl;
		}
		
		if(StringUtil.isNull(imgUrl)){
			imgUrl = WaquAPI.getThumbnailUrl(video.wid);
		}
		
		loadImage(imgUrl,view);
	}
	
	public static void syncLoadVideoImg(Video video) {
		String imgUrl;
		if(StringUtil.isNull(video.bigImgUrl)){
			imgUrl = video.imgUrl;
		} else {
			imgUrl = video.bigImgUrl;
		}
		
		if(StringUtil.isNull(imgUrl)){
			imgUrl = WaquAPI.getThumbnailUrl(video.wid);
		}
		
		// The response is null, so this call only fetches the image; no result is handed back to
		// the caller.
		syncLoadImage(imgUrl,null);
	}
}
