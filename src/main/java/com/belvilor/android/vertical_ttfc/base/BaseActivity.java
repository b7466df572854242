/*
 * Base activity that makes sure the shared Analytics singleton carries client info as soon as any
 * subclass activity is created.
 */
package com.belvilor.android.vertical_ttfc.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_ttfc.AnalyticsInfo;

public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		checkAnalytics();
	}
	
	/**
	 * Client info is built from this activity only when none is set yet, so an existing one is
	 * kept.
	 */
	private void checkAnalytics() {
		if (Analytics.getInstance().getClientInfo() == null) {
			Analytics.getInstance().setClientInfo(new AnalyticsInfo(this));
		}
	}
}
