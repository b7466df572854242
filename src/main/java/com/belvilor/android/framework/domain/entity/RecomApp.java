/*
 * Recommended-app record built from an id alone or from JSON. In the JSON case a missing name or
 * imgUrl becomes an empty string and a missing id becomes 0.
 */
package com.belvilor.android.framework.domain.entity;

import java.io.Serializable;

import org.json.JSONObject;

public class RecomApp implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	public int id;
	public String name;
	public String imgUrl;

	public RecomApp(int id){
		this.id = id;
	}
	
	public RecomApp(JSONObject obj) {
		id = obj.optInt("id");
		name = obj.optString("name");
		imgUrl = obj.optString("imgUrl");
	}
}
