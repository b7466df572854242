/*
 * An AbstractParser fixed to yet another parse service address.
 */
package com.belvilor.android.framework.parser;

/**
 * pps 解析服务
 */
public class PPSParser extends AbstractParser {

	public PPSParser() {
		super("http://pps.example/parse?url=");
	}
}
