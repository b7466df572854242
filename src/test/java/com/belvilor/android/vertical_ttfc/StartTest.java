package com.belvilor.android.vertical_ttfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.vertical_ttfc.config.Constants;
import com.belvilor.android.vertical_ttfc.ui.activities.LaunchActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 1: from the launcher to the main screen, on the tab the network or a push asks for. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	private MainActivity launch(Intent intent) throws Exception {
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
		Host.waitFor("the splash to pass", () -> launch.isFinishing());
		return Host.startNext(launch, MainActivity.class);
	}

	private static String checkedTab(MainActivity main) {
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_radio);
		return ((RadioButton) main.findViewById(tabs.getCheckedRadioButtonId())).getText().toString();
	}

	@Test
	public void wifiStartsOnHomeWithTheFeed() throws Exception {
		assertNull(Preferences.getInstance().get("deviceId"));
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		MainActivity main = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(main.getString(R.string.tab_label_home), checkedTab(main));
		ListView list = (ListView) main.findViewById(R.id.sov_home_list);
		Host.waitFor("the Home feed", () -> list.getAdapter().getCount() >= 20);
		Preferences.getInstance().save("deviceId", "leftover");
	}

	@Test
	public void mobileStartsOnZeroMAndAPushPicksTheTab() throws Exception {
		assertNull(Preferences.getInstance().get("deviceId"));
		Host.setUp(ConnectivityManager.TYPE_MOBILE);
		MainActivity main = launch(new Intent(Intent.ACTION_MAIN));
		assertEquals(main.getString(R.string.tab_label_0m), checkedTab(main));
		main.finish();
		main = launch(new Intent(Intent.ACTION_MAIN).putExtra(Constants.POLL_SHOW_TAB_INDEX, MainActivity.TAB_FAV));
		assertEquals(main.getString(R.string.tab_label_fav), checkedTab(main));
		Preferences.getInstance().save("deviceId", "leftover");
	}
}
