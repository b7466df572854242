/*
 * Builds the server addresses the client calls. It holds fixed URLs for video lists, search,
 * channels, feedback and the main-package manifest, and helpers that build per-client and
 * thumbnail URLs. parseGetUrl appends URL-encoded query parameters to a base URL.
 * ChannelResultActivity, for example, fills CHANNEL_VIDEOS with String.format and then passes it
 * to parseGetUrl along with a ParamBuilder list.
 */
package com.belvilor.android.vertical_ttfc.config;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class WaquAPI {

	public static final String HOST = "http://vendor.example/";
	public static final String IMGHOST = "http://img.vendor.example/";

	public static final String LATEST_VIDEOS = HOST + "m/and/v/" + Config.CLIENT_TAG + "/nv.json";
	public static final String NEXT_VIDEOS = HOST + "m/and/v/" + Config.CLIENT_TAG + "/pv.json";
	public static final String DOWNLOAD_VIDEOS = HOST + "m/and/v/" + Config.CLIENT_TAG + "/td.json";
	public static final String SEARCH_VIDEOS = HOST + "m/and/v/" + Config.CLIENT_TAG + "/s.json";
	/**
	 * The %s takes a channel wid and is filled with String.format before any query string is
	 * added.
	 */
	public static final String CHANNEL_VIDEOS = HOST + "m/and/v/" + Config.CLIENT_TAG + "/c/%s.json";
	public static final String HOTS_QUERY = HOST + "m/and/v/" + Config.CLIENT_TAG + "/hq.json";
	public static final String FEEDBACK = "http://stat.vendor.example/m/feedback";
	public static final String CORRECTIONERROR = "http://stat.vendor.example/m/correcerror";
	
	public static final String MAIN_APK_URL = "http://stat.vendor.example/static/m/and/general/forad.json";
	
	public static final String RECOM_URL = "http://stat.vendor.example/static/m/and/apks/list.html";

	public static String getUpdateUrl() {
		// This URL already ends in '?', so passing it through parseGetUrl with parameters would
		// produce a second '?'.
		return "http://stat.vendor.example/static/m/and/update/" + Config.CLIENT_TAG + ".json?";
	}
	public static String getPollingUrl() {
		return "http://www.vendor.example/m/and/v/" + Config.CLIENT_TAG + "/push.json";
	}
	
	public static String getRecommed() {
		return "http://www.vendor.example/m/and/v/" + Config.CLIENT_TAG + "/app_recommend.json";
	}
	
	public static String getThumbnailUrl(String wuid) {
		// Shards the path by the first seven characters: wuid abcdefgh gives
		// thumbnails/ab/cd/efg/abcdefgh.jpg. A wuid shorter than seven characters throws
		// StringIndexOutOfBoundsException.
		return IMGHOST + "thumbnails/" + wuid.substring(0, 2) + "/" + wuid.substring(2, 4) + "/" + wuid.substring(4, 7) + "/" + wuid + ".jpg";
	}

	public static String parseGetUrl(List<NameValuePair> paramList, String url) {
		StringBuilder sBuffer = new StringBuilder();
		// If StringUtil.isNull rejects url, the result is the query string alone, starting with
		// '?'.
		if(!StringUtil.isNull(url)){
			sBuffer.append(url);
		}
		if(!CommonUtil.isEmpty(paramList)) {
			int size = paramList.size();
			for (int i = 0; i < size; i++) {
				NameValuePair nameValuePair = paramList.get(i);
				// The first pair gets '?' and the rest get '&': pairs (sid,x) and (page,2) on base
				// u give u?sid=x&page=2.
				if(i == 0){
					sBuffer.append("?");
				}else{
					sBuffer.append("&");
				}
				// Only values are encoded, using the one-argument URLEncoder.encode with the
				// platform default charset. Names are appended exactly as given.
				sBuffer.append(nameValuePair.getName()).append("=").append(URLEncoder.encode(nameValuePair.getValue()));
			}
			url = sBuffer.toString();
		}else{
			// With no parameters, the result is the base url, or an empty string if url was
			// rejected.
			url = sBuffer.toString();
		}
		return url;
	}
}
