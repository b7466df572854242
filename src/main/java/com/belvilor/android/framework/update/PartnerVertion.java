/*
 * Plain public fields for a remote version record; nothing here fills, checks or copies them.
 */
package com.belvilor.android.framework.update;

/**
 * 产品apk最新版本信息
 */
public class PartnerVertion {

	public String id;
	public String appName;
	public String downloadUrl;
	public int remoteVersionCode;
	public int remoteMinVersionCode;
	public String description;
	public boolean mustUpdate;
}
