/*
 * At process start, runs the framework application's own setup first, then calls
 * UpdateUtil.updateBefore once.
 */
package com.belvilor.android.vertical_ttfc;

import com.belvilor.android.framework.Application;
import com.belvilor.android.vertical_ttfc.utils.UpdateUtil;

public class WaquApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		UpdateUtil.updateBefore();
	}
}
