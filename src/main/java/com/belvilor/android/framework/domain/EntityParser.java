/*
 * Turns the video array of a server response into Video objects, capping how many are kept.
 */
package com.belvilor.android.framework.domain;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析服务器返回的视频列表
 */
public class EntityParser {

	/**
	 * Reads at most maxCount Videos from the array under "videos". Null, empty or unparsable
	 * input, or a response without that array, gives an empty list; a bad entry stops the parse
	 * and keeps the videos read before it.
	 */
	public static List<Video> parseAsJSONArray(String json, int maxCount) {
		List<Video> videos = new ArrayList<Video>();
		if (StringUtil.isNull(json)) {
			return videos;
		}
		try {
			JSONArray array = new JSONObject(json).optJSONArray("videos");
			// The cap is checked before each read: 30 entries with maxCount 20 give 20 videos, and
			// a maxCount of 0 or less gives none.
			for (int i = 0; array != null && i < array.length() && videos.size() < maxCount; i++) {
				// getJSONObject throws for an entry that is not an object, which ends the loop
				// just like a bad Video does.
				videos.add(new Video(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			LogUtil.e(e);
		}
		return videos;
	}
}
