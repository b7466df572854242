/*
 * An AbstractParser fixed to another parse service address.
 */
package com.belvilor.android.framework.parser;

/**
 * flvxz 解析服务
 */
public class FlvxzParser extends AbstractParser {

	public FlvxzParser() {
		super("http://flvxz.example/parse?url=");
	}
}
