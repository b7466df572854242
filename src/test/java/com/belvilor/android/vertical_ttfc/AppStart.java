/*
 * Runs the app's start as one Robolectric test and reports what the screen shows. A launcher
 * intent opens LaunchActivity on Wi-Fi; once it finishes, the MainActivity it asked for is
 * started, the test waits for the Home list to fill from StubServer, dismisses the guide overlay
 * if it is shown, prints the title, tab, tip and video titles, and draws the window into
 * target/start.png.
 */
package com.belvilor.android.vertical_ttfc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.vertical_ttfc.ui.activities.LaunchActivity;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.widget.BaseTitlebar;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric: `mvn -q test -Dtest=AppStart`. Opens LaunchActivity from the launcher
 * intent on Wi-Fi, lets the splash pass, opens the MainActivity it asked for, waits for the Home feed from
 * the stub server, prints what the screen shows and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WaquApplication.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		Host.setUp(ConnectivityManager.TYPE_WIFI);
		// Native graphics are readied before any activity is built, because the decor view is
		// later drawn into a real bitmap.
		Host.warmNativeGraphics();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, launcher).setup().get();
		Host.waitFor("the splash to pass", () -> launch.isFinishing());
		final MainActivity main = Host.startNext(launch, MainActivity.class);
		final ListView list = (ListView) main.findViewById(R.id.sov_home_list);
		// The list view may not be found, or may have no adapter yet, so each is checked before
		// the count.
		Host.waitFor("the Home feed", () -> list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1);
		Host.idle(1000);
		View guide = main.findViewById(R.id.iv_guide_main);
		// The guide overlay is clicked away only when it is visible, so the screenshot shows the
		// feed.
		if (guide.getVisibility() == View.VISIBLE) {
			guide.performClick();
		}
		Host.idle(500);

		BaseTitlebar title = (BaseTitlebar) main.findViewById(R.id.base_title_bar);
		System.out.println("screen:  " + main.getClass().getSimpleName());
		System.out.println("title:   " + title.midInfo.getText());
		RadioGroup tabs = (RadioGroup) main.findViewById(R.id.main_radio);
		// With no tab checked the id is -1, findViewById returns null and "none" is printed.
		RadioButton checked = (RadioButton) main.findViewById(tabs.getCheckedRadioButtonId());
		System.out.println("tab:     " + (checked == null ? "none" : checked.getText()));
		System.out.println("tip:     " + ((android.widget.TextView) main.findViewById(R.id.tv_header_tip)).getText());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			// Only Video items are printed; other rows in the adapter are skipped.
			if (item instanceof Video) {
				Video v = (Video) item;
				System.out.println("row " + i + ":  " + v.title);
			}
		}

		View decor = main.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so it must be drawn after the waits
		// above.
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		// The relative path resolves against the working directory, which is the project root
		// under mvn.
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
