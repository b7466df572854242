/*
 * Asks the server whether a newer app version exists and, if so, shows a modal dialog with its
 * description. Confirming starts a download with progress shown in a notification, and cancelling
 * just closes the dialog. Either button also finishes the activity when the update is mandatory.
 * updateBefore separately registers schema cleanup to run when the default database is upgraded.
 */
package com.belvilor.android.vertical_ttfc.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.domain.Database;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.update.PartnerVertion;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.config.WaquAPI;

public class UpdateUtil {

	/**
	 * The result arrives asynchronously; a non-200 response is ignored silently, so no toast
	 * appears even when fromSettings is true.
	 */
	public static void checkUpdateInBackground(final Activity context, final boolean fromSettings) {
		ServiceManager.getNetworkService().get(WaquAPI.getUpdateUrl(), new RequestListener() {
			
			@Override
			public void onComplete(int status, String result) {
				if(status == 200) {
					UpdateUtil.checkUpdate(context, result, fromSettings);
				}
			}
		});
	}

	/**
	 * A null result is treated as already up to date: no dialog is built, and a toast is shown
	 * only when the check came from settings.
	 */
	public static void checkUpdate(final Activity context, String updateStr, boolean fromSettings) {
		final PartnerVertion result = ServiceManager.getUpdateService().checkVersionSync(updateStr);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (result != null) {
			// The dialog is not cancelable, so back or an outside touch cannot dismiss it; the
			// user must pick a button, which is how mustUpdate is enforced.
			builder.setCancelable(false).setTitle("升级提示");
			
			LinearLayout fLayout = new LinearLayout(context);
			fLayout.setOrientation(LinearLayout.VERTICAL);
			
			// The description sits in a ScrollView so long release notes stay scrollable inside
			// the dialog.
			ScrollView sv = new ScrollView(context);
			ViewGroup.LayoutParams layoutParamSv = 
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			sv.setLayoutParams(layoutParamSv);
			
			TextView tv = new TextView(context);
			// Turns the two-character sequence backslash-n in the server text into real line
			// breaks, so "a\nb" as sent shows as two lines.
			tv.setText(result.description.replace("\\n", "\n"));
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(10, 10, 10, 10);

			ViewGroup.LayoutParams layoutParams = 
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(layoutParams);
			
			sv.addView(tv);
			fLayout.addView(sv);
			builder.setView(fLayout);
			builder.setPositiveButton(R.string.action_confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					// The activity class is passed along with the layout, view ids, icons and
					// status strings the update service uses for its download notification.
					ServiceManager.getUpdateService().preDownload(context,
							R.layout.download_notification,
							R.id.down_pb,
							R.id.down_tv,
							R.id.down_img,
							R.drawable.app_icon,
							context.getString(R.string.update_failure),
							context.getString(R.string.update_success),
							context.getString(R.string.downloading),
							R.drawable.app_icon, context.getClass());
					// For a mandatory update the activity is finished right after the download
					// starts, so the user cannot keep using this screen on the old version.
					if(result.mustUpdate) {
						context.finish();
					}
				}
			});
			builder.setNegativeButton(R.string.action_cancel, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Declining a mandatory update also closes the activity.
					if(result.mustUpdate) {
						context.finish();
					}
				}
			});
			// The check can return after the user has left the screen, and showing a dialog on a
			// finishing activity can fail with a bad window token, so it is skipped then.
			if (!context.isFinishing()) {
				builder.create().show();
			}
		} else {
			if(fromSettings) {
				CommonUtil.showToast(context, "当前已经是最新版本", Toast.LENGTH_LONG);
			}
		}
	}
	
	/**
	 * This only registers the listener; the table drops run later, when the database layer calls
	 * onUpgrade.
	 */
	public static void updateBefore() {
		ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE).setOnUpgradeListener(
				new Database.DatabaseOnUpgradeListener() {
					
					@Override
					public void onUpgrade(SQLiteDatabase sqLiteDatabase) {
						try{
							// The version checks add up: a database at version 3 passes both tests
							// and loses all six tables, while one at version 5 loses only channel
							// and events.
							if(sqLiteDatabase.getVersion() < 4) {
								String sql = "DROP TABLE IF EXISTS scan_video";
								sqLiteDatabase.execSQL(sql);
								sql = "DROP TABLE IF EXISTS download_video";
								sqLiteDatabase.execSQL(sql);
								sql = "DROP TABLE IF EXISTS his_video";
								sqLiteDatabase.execSQL(sql);
								sql = "DROP TABLE IF EXISTS fav_video";
								sqLiteDatabase.execSQL(sql);
								
								// Resets the app_inited preference to false along with the dropped
								// tables.
								PrefsUtil.saveBooleanPrefs("app_inited", false);
							}
							if(sqLiteDatabase.getVersion() < 9) {
								String sql = "DROP TABLE IF EXISTS channel";
								sqLiteDatabase.execSQL(sql);
								sql = "DROP TABLE IF EXISTS events";
								sqLiteDatabase.execSQL(sql);
							}
						} catch (Exception e) {
							// Any SQL failure is logged and swallowed, so a drop that fails
							// partway leaves the remaining tables untouched.
							LogUtil.e(e);
						}
					}
				});
	}
}
