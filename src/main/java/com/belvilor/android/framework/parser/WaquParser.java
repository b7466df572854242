/*
 * An AbstractParser whose service address is built from WaquAPI.HOST.
 */
package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.WaquAPI;

/**
 * waqu 解析服务
 */
public class WaquParser extends AbstractParser {

	public WaquParser() {
		super(WaquAPI.HOST + "m/and/parse.json?url=");
	}
}
