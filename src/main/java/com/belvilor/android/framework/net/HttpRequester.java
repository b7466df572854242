/*
 * Turns a caller-supplied map into name/value pairs for a request.
 */
package com.belvilor.android.framework.net;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数，值以 String.valueOf 转为文本
 */
public class HttpRequester {

	private HashMap<String, Object> params;

	/**
	 * The map is held, not copied, so later changes to it show up in the next getParamList.
	 */
	public void setParams(HashMap<String, Object> params) {
		this.params = params;
	}

	public List<NameValuePair> getParamList() {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (params != null) {
			// HashMap order is unspecified, so the pairs need not follow insertion order. A null
			// value becomes "null".
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				list.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
		}
		return list;
	}
}
