/*
 * Serializable holder for an installed app's icon, label, package name and activity name. The
 * two-argument constructor sets only the icon and label, leaving both names null.
 */
package com.belvilor.android.framework.domain.entity;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class AppInfo implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	public Drawable icon; // 图标
	public CharSequence label; // 名字
	public String packageName;// 包名
	public String activityName;// activity名

	public AppInfo(Drawable icon, String label) {
		this.icon = icon;
		this.label = label;
	}
	public AppInfo() {
	}
}
