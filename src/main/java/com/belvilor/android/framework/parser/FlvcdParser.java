/*
 * An AbstractParser fixed to one parse service address.
 */
package com.belvilor.android.framework.parser;

/**
 * flvcd 解析服务
 */
public class FlvcdParser extends AbstractParser {

	public FlvcdParser() {
		super("http://flvcd.example/parse?url=");
	}
}
