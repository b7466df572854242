/*
 * Splash screen that moves on to MainActivity only after two events: a fixed 2000 ms timer, and
 * the end of background start-up (Vitamio.initialize and Settings.sysInit). Each event posts a
 * message to launchHandler. The first message only sets inited, and the second calls stopActivity,
 * so whichever event finishes last decides when the screen closes. On Wi-Fi, a separate thread
 * also checks a remote manifest and downloads a newer main package into the app directory.
 */
package com.belvilor.android.vertical_ttfc.ui.activities;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.base.BaseActivity;
import com.belvilor.android.vertical_ttfc.config.Constants;
import com.belvilor.android.vertical_ttfc.config.Settings;
import com.belvilor.android.vertical_ttfc.config.WaquAPI;
import com.belvilor.android.vertical_ttfc.utils.FileDownloadUtil;

import io.vov.vitamio.Vitamio;

import java.io.File;

import org.json.JSONObject;

public class LaunchActivity extends BaseActivity {

	/**
	 * False until the first of the two stop messages arrives. Only launchHandler changes it, on
	 * the main thread.
	 */
	private boolean inited;
	private static final int INIT_STOP_TIMED_MSG_ID = 0x01;
	private static final int INIT_STOP_INITED_MSG_ID = 0x02;
	private static final int INIT_TIME = 2000;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Analytics.getInstance().event("lh");
		Analytics.getInstance().flush();
		setContentView(R.layout.layer_init);
		((TextView)findViewById(R.id.tv_name)).setText(R.string.app_name);
		((TextView)findViewById(R.id.tv_name_look)).setText("0流量看"+getString(R.string.app_name));
		// The timer is queued before start-up begins, so with INIT_TIME 2000 the splash stays up
		// at least two seconds even if init finishes instantly.
		launchHandler.sendEmptyMessageDelayed(INIT_STOP_TIMED_MSG_ID, INIT_TIME);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void init(){
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {}
			@Override
			protected Void doInBackground(Void... params) {
				Vitamio.initialize(getApplicationContext());
				Settings.sysInit(LaunchActivity.this);
				// Posted from the background thread. The Handler delivers it on the main thread,
				// whose Looper it was created with.
				launchHandler.sendEmptyMessage(INIT_STOP_INITED_MSG_ID);
				return null;
			}
		}.execute();

		// The package check runs only on Wi-Fi and on its own thread, so finishing the splash does
		// not stop it.
		if(NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI) {
			new DownloadMainApkThread().start();
		}
	}

	/**
	 * 下载主程序安装包
	 *
	 */
	private final class DownloadMainApkThread extends Thread {
		@Override
		public void run() {
			try {
				// Highest version already on disk. A download happens only if the server's
				// versionCode is greater, so the same version is never fetched twice.
				int maxVersionCode = getMaxVersionCode();
				String result = ServiceManager.getNetworkService().getSync(WaquAPI.MAIN_APK_URL);
				JSONObject json = new JSONObject(result);
				String url = json.optString("apkUrl");
				int versionCode = json.optInt("versionCode");
				// A missing versionCode reads as 0, which never exceeds maxVersionCode. A missing
				// apkUrl fails the isEmpty test.
				if(versionCode > maxVersionCode && !TextUtils.isEmpty(url)) {
					// Older packages are deleted before the new one is written, so only the newest
					// file remains in the directory.
					deleteAllApk();
					FileDownloadUtil.download(url, FileHelper.getAppDir(), FileDownloadUtil.generateFileName(versionCode));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void deleteAllApk() {
			File file = new File(FileHelper.getAppDir());
			File[] files = file.listFiles();
			for (File f : files) {
				f.delete();
			}
		}

		public int getMaxVersionCode() {
			int maxVersionCode = 0;
			File file = new File(FileHelper.getAppDir());
			// listFiles returns null when the directory cannot be listed. The exception that
			// follows is caught in run, and nothing is downloaded.
			File[] files = file.listFiles();
			for (File f : files) {
				String oldName = f.getName();
				int oldCode = 0;
				// Only names with at least two '_' are parsed: for a_12_b.apk the text between the
				// first and last '_' is 12. Other files count as 0, and a non-numeric middle
				// throws NumberFormatException, which run catches.
				if(oldName.indexOf("_") != oldName.lastIndexOf("_")) {
					String oldCodeText = oldName.substring(oldName.indexOf("_")+1, oldName.lastIndexOf("_"));
					oldCode = Integer.parseInt(oldCodeText);
				}
				if(maxVersionCode < oldCode) {
					maxVersionCode = oldCode;
				}
			}
			return maxVersionCode;
		}

	}
	/**
	 * 停止
	 */
	private Handler launchHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Both message kinds are handled the same way. Only how many have arrived matters.
			switch (msg.what) {
			case INIT_STOP_TIMED_MSG_ID:
			case INIT_STOP_INITED_MSG_ID:
				stopMsg();
				break;
			}
		}

		private void stopMsg() {
			// This is the second message, so both the timer and start-up are done.
			if(inited){
				stopActivity();
			}else{
				inited = true;
			}
		}
	};

	private void stopActivity() {
		Intent intent = new Intent(this, MainActivity.class);
		// Forwards a tab index only when the launching intent carried one. -1 means none was
		// given.
		int tabIndex = getIntent().getIntExtra(Constants.POLL_SHOW_TAB_INDEX, -1);
		if(tabIndex != -1){
			intent.putExtra(Constants.POLL_SHOW_TAB_INDEX, tabIndex);
		}
		startActivity(intent);
		overridePendingTransition(0, 0);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back is ignored, so the splash cannot be left before the switch to MainActivity.
		return;
	}
}
