/*
 * Channel record that is filled either field by field, as ChannelTable does, or from a JSON
 * object.
 */
package com.belvilor.android.framework.domain.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class Channel implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public int keyId;
	public String wid;
	public String name;
	public String newVideoList;
	public String clsWid;
	public String subClsWid;
	public int newVideoCount;
	public int videoCount;
	public int watchCount;
	public int likeCount;
	public long lastUpdateTime;
	
	public Channel(){
		
	}
		
	/**
	 * Missing keys become 0 or an empty string through the opt getters rather than throwing. The
	 * JSON key "id" is stored in keyId.
	 */
	public Channel(JSONObject obj){
		keyId = obj.optInt("id");
		wid = obj.optString("wid");
		name = obj.optString("name");
		newVideoList = obj.optString("newVideoList"); 
		clsWid = obj.optString("clsWid");
		subClsWid = obj.optString("subClsWid");
		newVideoCount = obj.optInt("newVideoCount");
		videoCount = obj.optInt("videoCount");
		watchCount = obj.optInt("watchCount");
		likeCount = obj.optInt("likeCount");
		lastUpdateTime = obj.optLong("lastUpdateTime");
	}
}
