/*
 * Collects request parameters as name/value pairs in the order they are appended. Duplicate names
 * are kept.
 */
package com.belvilor.android.framework;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 请求参数构建，参数按添加顺序排列
 */
public class ParamBuilder {

	private List<NameValuePair> paramList = new ArrayList<NameValuePair>();

	public ParamBuilder() {
	}

	/**
	 * The value is kept as its String.valueOf text.
	 */
	public void append(String name, Object value) {
		// A null value becomes the text "null".
		paramList.add(new BasicNameValuePair(name, String.valueOf(value)));
	}

	public List<NameValuePair> getParamList() {
		// Returns the live list, so later appends also show up in it.
		return paramList;
	}
}
