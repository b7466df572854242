/*
 * Asks a remote parse service for the download urls behind a video page and reads them from the
 * JSON reply.
 */
package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.LogUtil;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载地址解析：请求解析服务 &lt;serviceUrl&gt;&lt;编码后的页面地址&gt;，返回 {"urls":[...]}
 */
public abstract class AbstractParser {

	private String serviceUrl;

	/**
	 * @param serviceUrl the parse service address, ending where the encoded page url goes
	 */
	protected AbstractParser(String serviceUrl) {
		this.serviceUrl = serviceUrl;
	}

	/**
	 * The segment download urls in order; an empty list when the service gives nothing.
	 */
	public List<String> getVideoDownloadUrl(String pageUrl) {
		List<String> urls = new ArrayList<String>();
		try {
			// getSync blocks until the service answers, so this must run off the main thread. Any
			// non-200 reply yields null here.
			String body = ServiceManager.getNetworkService().getSync(
					serviceUrl + URLEncoder.encode(pageUrl, "UTF-8"));
			if (body == null) {
				return urls;
			}
			// A reply without a "urls" array gives an empty list. An error partway through the
			// array keeps the urls read before it.
			JSONArray array = new JSONObject(body).optJSONArray("urls");
			for (int i = 0; array != null && i < array.length(); i++) {
				urls.add(array.getString(i));
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return urls;
	}
}
