/*
 * Builds a play-list address locally from a site-specific video id; subclasses only extract the
 * id.
 */
package com.belvilor.android.framework.parser.m3u8;

import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 由页面地址中的视频id直接拼出站点的 m3u8 播放地址（不访问网络）
 */
public abstract class AbstractM3u8Parser {

	private String m3u8Host;

	/**
	 * @param m3u8Host the play address up to the id, e.g. "http://m3u8.site/"
	 */
	protected AbstractM3u8Parser(String m3u8Host) {
		this.m3u8Host = m3u8Host;
	}

	/**
	 * One url, m3u8Host + id + ".m3u8"; an empty list when the page url holds no id.
	 */
	public List<String> getM3u8Url(String pageUrl) {
		List<String> urls = new ArrayList<String>();
		String id = getVideoId(pageUrl);
		// Nothing is added when getVideoId finds no id. Otherwise, host "h/" and id "abc" give
		// "h/abc.m3u8".
		if (!StringUtil.isNull(id)) {
			urls.add(m3u8Host + id + ".m3u8");
		}
		return urls;
	}

	/**
	 * The site's video id in the page url, or null.
	 */
	protected abstract String getVideoId(String pageUrl);
}
