/*
 * Extracts one site's video id by matching "id_" in the page address.
 */
package com.belvilor.android.framework.parser.m3u8;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * youku.com 页面，如 http://v.youku.com/v_show/id_XNjA1MjM0.html
 */
public class Youku extends AbstractM3u8Parser {

	private static final Pattern ID_PATTERN = Pattern.compile("id_([^./]+)");

	public Youku() {
		super("http://m3u8.youku.example/");
	}

	/**
	 * The text after "id_" up to the next '.' or '/'.
	 */
	@Override
	protected String getVideoId(String pageUrl) {
		Matcher matcher = ID_PATTERN.matcher(pageUrl);
		// find takes the first match anywhere in the address, so "id_abc.html" gives "abc".
		return matcher.find() ? matcher.group(1) : null;
	}
}
