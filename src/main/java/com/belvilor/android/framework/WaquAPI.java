/*
 * Builds the server URLs the app calls, folding Config.CLIENT_TAG into their paths, and turns
 * name/value pairs into a GET query string.
 */
package com.belvilor.android.framework;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class WaquAPI {
	public static final String HOST = "http://site.example/";
	public static final String IMGHOST = "http://img.site.example/";

	public static final String RECOM_URL = "http://stat.site.example/static/m/and/apks/list.html";
	public static final String FEEDBACK = "http://stat.site.example/m/feedback";

	/**
	 * These constants take CLIENT_TAG when this class loads, while the get methods below read it
	 * on each call.
	 */
	public static final String LATEST_VIDEOS = "http://site.example/m/and/v/" + Config.CLIENT_TAG + "/nv.json";
	public static final String NEXT_VIDEOS = "http://site.example/m/and/v/" + Config.CLIENT_TAG + "/pv.json";
	public static final String DOWNLOAD_VIDEOS = "http://site.example/m/and/v/" + Config.CLIENT_TAG + "/td.json";
	
	public static String getUpdateUrl() {
		return "http://stat.site.example/static/m/and/update/" + Config.CLIENT_TAG + ".json?";
	}

	//推送轮询接口
	public static String getPollingUrl() {
		return "http://www.site.example/m/and/v/" + Config.CLIENT_TAG + "/push.json";
	}
	
	//推荐列表
	public static String getRecommed() {
		return "http://www.site.example/m/and/v/" + Config.CLIENT_TAG + "/app_recommend.json";
	}

	public static String getThumbnailUrl(String wid) {
		// Splits the id into path folders, so "abcdefgh" gives thumbnails/ab/cd/efg/abcdefgh.jpg.
		// Ids shorter than seven characters throw StringIndexOutOfBoundsException.
		return IMGHOST + "thumbnails/" + wid.substring(0, 2) + "/" + wid.substring(2, 4) + "/" + wid.substring(4, 7) + "/" + wid + ".jpg";
	}

	public static String parseGetUrl(List<NameValuePair> params, String path) {
		StringBuilder sBuffer = new StringBuilder();
		if (!StringUtil.isNull(path)) {
			sBuffer.append(path);
		}
		// With no params, only the path is returned, or an empty string when the path is null.
		if (CommonUtil.isEmpty(params)) return sBuffer.toString();

		int count = params.size();
		for (int i = 0; i < count; i++) {
			NameValuePair param = params.get(i);
			if (i == 0) {
				sBuffer.append("?");
			} else {
				sBuffer.append("&");
			}
			// Names are added as given. Values go through the one-argument URLEncoder.encode,
			// which uses the platform default charset. For example, path "p" with pairs a="x y"
			// and b="1" gives "p?a=x+y&b=1".
			sBuffer.append(param.getName()).append("=").append(URLEncoder.encode(param.getValue()));
		}
		return sBuffer.toString();
	}

}
