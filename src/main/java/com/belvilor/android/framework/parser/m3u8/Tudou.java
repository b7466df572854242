/*
 * Extracts one site's video id from the last path segment of its page address.
 */
package com.belvilor.android.framework.parser.m3u8;

import android.net.Uri;

/**
 * tudou.com 页面，如 http://www.tudou.com/programs/view/aBcD123/
 */
public class Tudou extends AbstractM3u8Parser {

	public Tudou() {
		super("http://m3u8.tudou.example/");
	}

	/**
	 * The last path segment without its extension.
	 */
	@Override
	protected String getVideoId(String pageUrl) {
		String segment = Uri.parse(pageUrl).getLastPathSegment();
		if (segment == null) {
			return null;
		}
		int dot = segment.lastIndexOf('.');
		// For the class example, the segment is "aBcD123" with no dot, so it is returned whole;
		// "abc.html" would give "abc".
		return dot >= 0 ? segment.substring(0, dot) : segment;
	}
}
