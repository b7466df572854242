package com.belvilor.android.vertical_ttfc.config;

/**
 * 应用内请求参数构建，沿用框架的实现
 */
public class ParamBuilder extends com.belvilor.android.framework.ParamBuilder {

	public ParamBuilder() {
		super();
	}
}
