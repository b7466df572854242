/*
 * Turns a Video's page URL into playable or downloadable stream URLs by trying site-specific
 * parsers in a fixed order. parseOnlineUrl sends Youku and Tudou pages to their M3U8 parsers and
 * hands every other page to parseVideoDownloadUrl. That method reuses a URL string already stored
 * for the video's wid, and runs the parser chain only when none is stored, moving to the next
 * parser whenever the previous one yields nothing.
 */
package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.parser.m3u8.AbstractM3u8Parser;
import com.belvilor.android.framework.parser.m3u8.Tudou;
import com.belvilor.android.framework.parser.m3u8.Youku;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *视频下载链接地址解析类
 *解析类型 ：flvxz  flvcd  waqu  pps
 */
public class DownloadUrlParser {
	public static final String URL_SEPARATOR = "@@@@";

	private AbstractParser flvxzParser;
	private AbstractParser flvcdParser;
	private AbstractParser waquParser;
	private AbstractParser ppsParser;
	private AbstractM3u8Parser youkuParser;
	private AbstractM3u8Parser tudouParser;

	public DownloadUrlParser() {
		flvxzParser = new FlvxzParser();
		flvcdParser = new FlvcdParser();
		waquParser = new WaquParser();
		ppsParser = new PPSParser();
		youkuParser = new Youku();
		tudouParser = new Tudou();
	}

	/**
	 * 解析视频在线播放url
	 * @param video
	 * @return
	 */
	public String[] parseOnlineUrl(Video video) {
		List<String> videoUrlList = new ArrayList<String>();
		try {
			// Callers must handle two result shapes: the Youku and Tudou paths give an array that
			// is empty on failure, while the delegated path can give null.
			if (video.url.contains("youku.com")) {
				//优酷直接播放接口地址，优先于外网下载接地址
				videoUrlList = youkuParser.getM3u8Url(video.url);
			}else if (video.url.contains("tudou.com")) {
				videoUrlList = tudouParser.getM3u8Url(video.url);
			}else {
				return parseVideoDownloadUrl(video);
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return videoUrlList.toArray(new String[videoUrlList.size()]);
	}

	/**
	 * 解析视频下载url
	 * @param video
	 * @return
	 */
	public String[] parseVideoDownloadUrl(Video video) {
		String[] videoUrls = null;
		String localVideoUrl = VideoStatusTable.getInstance().getDownloadUrl(video.wid);
		if (!StringUtil.isNull(localVideoUrl)) {
			videoUrls = localVideoUrl.split(URL_SEPARATOR);
		} else {
			try {
				List<String> videoUrlList = null;
				if (video.url.contains("pps.tv") || video.url.contains("pps.com")) {
					videoUrlList = ppsParser.getVideoDownloadUrl(video.url);
				}else if (video.url.contains("tudou.com") || video.url.contains("iqiyi.com")) {
					videoUrlList = flvxzParser.getVideoDownloadUrl(video.url);
				}else {
					try {
						videoUrlList = flvcdParser.getVideoDownloadUrl(video.url);
					} catch (Exception e) {
						LogUtil.e(e);
					} finally {
						// The finally block makes flvxz the fallback both when flvcd returns
						// nothing and when it throws; an exception from flvxz here goes to the
						// outer catch and leaves the result null.
						if (CommonUtil.isEmpty(videoUrlList)) {
							//第三方服务器解析地址
							videoUrlList = flvxzParser.getVideoDownloadUrl(video.url);
						}
					}
				}

				// Waqu is the last resort after every branch above, including the pps and
				// tudou/iqiyi ones.
				if (CommonUtil.isEmpty(videoUrlList)) {
					videoUrlList = waquParser.getVideoDownloadUrl(video.url);
				}
				if (CommonUtil.isEmpty(videoUrlList)) {
					LogUtil.d("Parsing failed, video url: " + video.url + ", video wid: " + video.wid);
				} else {
					videoUrls = videoUrlList.toArray(new String[videoUrlList.size()]);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		return videoUrls;
	}
}
