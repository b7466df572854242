/*
 * Video record parsed from JSON that carries both server fields and local playback and download
 * state. The JSON constructor also builds the nested channel list and stores the channels' wids,
 * comma-joined, in reserved1. copyStatus carries the local state from one instance to another, and
 * compareTo orders videos by keyId, largest first.
 */
package com.belvilor.android.framework.domain.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Video implements Serializable, Comparable {

	private static final long serialVersionUID = -1227939717518142102L;
	public int keyId;
	public int watchCount;
	public int favCount;
	public int downloadStatus;
	public int favdownload;
	public long fileSize;
	public long maxWatchProgress;
	public long maxWatchDuration;
	public long uploadTime;
	public long createTime;
	public long duration;
	public long size;
	public String wid;
	public String reserved1;
	public String reserved2;
	public String title;
	public String url;
	public String flashUrl;
	public String downloadUrl;
	public String imgUrl;
	public String bigImgUrl;
	public String channelWid;
	public String channelName;

	public List<Channel> channels;

	public Video() {

	}

	public Video(JSONObject obj) {
		keyId = obj.optInt("id", 0);
		wid = obj.optString("wid");
		title = obj.optString("title");
		url = obj.optString("url");
		flashUrl = obj.optString("flashUrl");
		imgUrl = obj.optString("imgUrl");
		bigImgUrl = obj.optString("bigImgUrl");
		// The JSON value is multiplied by 1000, so 90 becomes 90000.
		duration = obj.optLong("duration") * 1000;
		fileSize = obj.optLong("fileSize");
		watchCount = obj.optInt("watchCount");
		favCount = obj.optInt("favCount");
		createTime = obj.optLong("createTime");
		uploadTime = obj.optLong("uploadTime");
		channelWid = obj.optString("channelWid");
		channelName = obj.optString("channelName");

		JSONArray jsonArray = obj.optJSONArray("channels");
		// channels and reserved1 stay null when the array is absent or empty.
		if (jsonArray != null && jsonArray.length() > 0) {
			channels = new ArrayList<Channel>(jsonArray.length());
			StringBuilder channelStringBuilder = new StringBuilder();
			for (int i = 0, len = jsonArray.length(); i < len; i++) {
				Channel channel = new Channel(jsonArray.optJSONObject(i));
				channels.add(channel);
				// A comma follows every wid and the trailing one is cut below, so channels "a" and
				// "b" give "a,b".
				channelStringBuilder.append(channel.wid).append(",");
			}
			channelStringBuilder.delete(channelStringBuilder.length() - 1,
					channelStringBuilder.length());
			reserved1 = channelStringBuilder.toString();
		}
	}

	/**
	 * Copies key, duration, download and watch-progress fields from video onto returnVideo; the
	 * title, URLs and other fields of returnVideo stay as they were.
	 */
	public static void copyStatus(Video video, Video returnVideo) {
		returnVideo.keyId = video.keyId;
		returnVideo.duration = video.duration;
		returnVideo.downloadUrl = video.downloadUrl;
		returnVideo.maxWatchDuration = video.maxWatchDuration;
		returnVideo.downloadStatus = video.downloadStatus;
		returnVideo.favdownload = video.favdownload;
		returnVideo.size = video.size;
		returnVideo.maxWatchProgress = video.maxWatchProgress;
	}

	/**
	 * Sorts by keyId descending. Equal keyIds compare as 0, so a sort keeps their order.
	 */
	@Override
	public int compareTo(Object another) {
		Video s = (Video) another;
		return this.keyId < s.keyId ? 1 : (this.keyId == s.keyId ? 0 : -1);
	}

}
