/*
 * Toggles a video's favorite state when its icon is clicked, storing it in FavoriteVideoTable and
 * setting the view's image level. Level 0 means not a favorite, 1 means saved while the keep
 * question is open or after declining, 2 means kept but not downloaded, and 3 means kept and
 * downloaded. Adding either saves quietly, when auto-save is on and this is not the first use, or
 * asks through a dialog whether to keep the video. Keeping sets the download state to 1 and copies
 * downloaded segment files into the favorites directory. Removing asks for confirmation only when
 * the stored download state is neither 0 nor 2, and then also deletes those copies.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_ttfc.R;

public class OnFavoriteClick implements View.OnClickListener{
	private Video video;
	private ImageView favView;
	private Context activity;
	private String mRefer,mChannelWid;
	
	/**
	 * Restarts DownloadService whatever message arrives; addFavFile sends one two seconds after
	 * stopping the service.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			activity.startService(new Intent(activity, DownloadService.class));
		};
	};

	public OnFavoriteClick(Context activity, Video video, ImageView favView, String refer, String channelWid) {
		super();
		this.video = video;
		this.favView = favView;
		this.activity = activity;
		this.mRefer = refer;
		this.mChannelWid = channelWid;
	}
	
	private void addFavFile() {
		if (!FileHelper.downloadedFavVideo(video.wid)) {
			String downloadUrl = VideoStatusTable.getInstance().getDownloadUrl(video.wid);
			if (StringUtil.isNull(downloadUrl)) {
				// Without a stored download URL, the download service is stopped and then started
				// again two seconds later through the handler.
				activity.stopService(new Intent(activity, DownloadService.class));
				handler.sendEmptyMessageDelayed(-1, 2000);
			} else {
				// The URL string holds one entry per segment, separated by "@@@@", and segment i
				// is stored as wid.i. Three entries copy wid.0, wid.1 and wid.2 from the videos
				// directory to the favorites directory, but only when downloadedZeromVideo is
				// true.
				String[] urls = downloadUrl.split("@@@@");
				if (FileHelper.downloadedZeromVideo(video.wid)) {
					int l = urls.length;
					for (int i = 0; i < l; i++) {
						FileHelper.copyFile(FileHelper.getVideosDir() + video.wid + "." + i, FileHelper.getFavsDir() + video.wid + "." + i);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		final Video favVideo = FavoriteVideoTable.getInstance().getVideo(video.wid);
		if (favVideo == null) {
			// first_use_fav defaults to true and is cleared on the first add, so the keep dialog
			// always shows on first use and afterwards only when auto_save_fav is false.
			boolean firstFav = PrefsUtil.getBooleanPrefs("first_use_fav", true);
			if (!firstFav && PrefsUtil.getBooleanPrefs("auto_save_fav", true)) {
				if (FileHelper.downloadedVideo(video.wid)) {
					favView.setImageLevel(3);
				} else {
					favView.setImageLevel(2);
				}
				FavoriteVideoTable.getInstance().save(video);
				FavoriteVideoTable.getInstance().updateFavDownloadState(video.wid, 1);
				addFavFile();
				// favf 1 records that the video was kept; the decline button sends 0.
				analytics(1);
			} else {
				if (firstFav) {
					PrefsUtil.saveBooleanPrefs("first_use_fav", false);
				}
				favView.setImageLevel(1);
				// The favorite is saved before the dialog is answered. A video already fully on
				// disk is only asked whether to keep it, while any other video is offered a
				// download.
				FavoriteVideoTable.getInstance().save(video);
				// Networks other than Wi-Fi get the download-on-WIFI prompt.
				String message = FileHelper.fullDownloadedVideo(video) ? "是否保留视频" : NetworkUtil.getNetType() != ConnectivityManager.TYPE_WIFI ? "是否在WIFI下载并保留" : "是否下载并保留视频";
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage(message);
				builder.setPositiveButton("保留", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								if (FileHelper.downloadedVideo(video.wid)) {
									favView.setImageLevel(3);
								} else {
									favView.setImageLevel(2);
								}
								FavoriteVideoTable.getInstance().updateFavDownloadState(video.wid, 1);
								addFavFile();
								analytics(1);
							}
						});
				builder.setNegativeButton("不保留", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								analytics(0);
							}
						});
				builder.show();
			}
		} else {
			// Removal without confirmation leaves any copied segment files in place.
			if (favVideo.favdownload != 0 && favVideo.favdownload != 2) {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("确定取消收藏吗？");
				builder.setPositiveButton(activity.getString(R.string.action_confirm),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								favView.setImageLevel(0);
								FavoriteVideoTable.getInstance().remove(favVideo.wid);
								String downloadUrl = VideoStatusTable.getInstance().getDownloadUrl(video.wid);
								if (!StringUtil.isNull(downloadUrl)) {
									String[] urls = downloadUrl.split("@@@@");
									int l = urls.length;
									for (int i = 0; i < l; i++) {
										FileHelper.deleteFile(FileHelper.getFavsDir() + video.wid + "." + i);
									}
								}
							}
						});
				builder.setNegativeButton(activity.getString(R.string.action_cancel), null);
				builder.show();
			} else {
				favView.setImageLevel(0);
				FavoriteVideoTable.getInstance().remove(favVideo.wid);
			}
		}
	}
	private void analytics(int favf) {
		Analytics.getInstance().event("fav", "wid:" + video.wid, "cid:" + mChannelWid, "favf:" + favf, "refer:"+mRefer);
	}
}
