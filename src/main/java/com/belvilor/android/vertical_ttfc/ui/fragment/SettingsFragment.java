/*
 * Shows a settings screen with two switches saved as boolean preferences, and a disk-usage panel
 * for the favorites folder and the zero-traffic video cache, whose quota the user can raise or
 * lower in steps. onCreateView inflates the layout, binds the views and registers this fragment as
 * the click listener for seven views and the change listener for both switches; onFragmentResume
 * then fills the panel and the tip. The cleaning actions confirm through dialogs, delete files,
 * update the video tables and then redraw the panel. The quota is stored as a string under
 * "zerom_disk_count", and the value seen on resume is compared again on pause.
 */
package com.belvilor.android.vertical_ttfc.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.HistoryVideoTable;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.service.VideoExpireder;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.widget.SlipButton;

import io.vov.vitamio.utils.StringUtils;

import java.io.File;
import java.util.List;

public class SettingsFragment extends MainPageFragment implements View.OnClickListener, SlipButton.OnChangedListener{
	
	// step by which the zero-traffic cache space grows or shrinks (100 MB)
	private static final int ONCE_HANDLE_SPACE = 100*1024*1024;
	
	private View mContainerView;
	private RelativeLayout mAutoPlayRl;
	private SlipButton mAutoPlaySv;
	private RelativeLayout mAutoSaveRl;
	private SlipButton mAutoSaveSv;
	private RelativeLayout mCleanFavRl;
	private RelativeLayout mCleanZeromRl;

	private TextView mFavlenBarTv;
	private TextView mZerolenBarTv;
	private TextView mExistslenBarTv;
	
	private TextView mFavLenTv;
	private TextView mZeromLenTv;
	private Button mAddSpaceBtn;
	private Button mReduceSpaceBtn;
	private TextView mFavLenTitleTv;
	private TextView mZeromLenTitleTv;
	private TextView mExistsLenTitleTv;
	
	/**
	 * Quota snapshot taken in onFragmentResume; onFragmentPause compares against it to see whether
	 * the quota shrank while the screen was shown.
	 */
	private long mInitZeromSize;
	private RelativeLayout mCleanHisRl;
	
	
	/**
	 * The cast throws ClassCastException unless the activity is a MainActivity.
	 */
	public static void invoke(Activity activity){
		((MainActivity)activity).addFragment(SettingsFragment.class, null);
	}

	/**
	 * Needs mContainerView to be inflated first. Both switches read as checked when their
	 * preference has never been saved.
	 */
	private void initView() {
		mFavlenBarTv = (TextView) mContainerView.findViewById(R.id.tv_bar_fav_len);
		mZerolenBarTv = (TextView) mContainerView.findViewById(R.id.tv_bar_zero_len);
		mExistslenBarTv = (TextView) mContainerView.findViewById(R.id.tv_bar_exists_len);
		mAddSpaceBtn = (Button) mContainerView.findViewById(R.id.btn_add_space);
		mReduceSpaceBtn = (Button) mContainerView.findViewById(R.id.btn_reduce_space);
		mFavLenTitleTv = (TextView) mContainerView.findViewById(R.id.tv_fav_len_title);
		mZeromLenTitleTv = (TextView) mContainerView.findViewById(R.id.tv_zerom_len_title);
		mExistsLenTitleTv = (TextView) mContainerView.findViewById(R.id.tv_exists_len_title);
		
		mAutoPlaySv = (SlipButton) mContainerView.findViewById(R.id.sv_auto_play);
		mAutoPlayRl = (RelativeLayout) mContainerView.findViewById(R.id.rl_auto_play);
		mAutoSaveSv = (SlipButton) mContainerView.findViewById(R.id.sv_auto_download);
		mAutoSaveRl = (RelativeLayout) mContainerView.findViewById(R.id.rl_auto_download);
		mFavLenTv = (TextView) mContainerView.findViewById(R.id.tv_fav_len);
		mCleanFavRl = (RelativeLayout) mContainerView.findViewById(R.id.rl_clean_fav);
		mZeromLenTv = (TextView) mContainerView.findViewById(R.id.tv_zerom_len);
		mCleanZeromRl = (RelativeLayout) mContainerView.findViewById(R.id.rl_clean_zerom);
		mCleanHisRl = (RelativeLayout) mContainerView.findViewById(R.id.rl_clean_his);
		
		mAutoPlaySv.setChecked(PrefsUtil.getBooleanPrefs("auto_play_next",true));
		mAutoSaveSv.setChecked(PrefsUtil.getBooleanPrefs("auto_save_fav",true));
	}
	
	/**
	 * Recomputes every label and bar from the saved quota and fresh directory sizes. It runs on
	 * resume, after each quota change and after each cleaning action, and ends by calling
	 * showMgrProgress on the activity.
	 */
	@SuppressWarnings("deprecation")
	private void initSpaceValue(){
		String savedQuota = Preferences.getInstance().get("zerom_disk_count");
		// The quota is the saved "zerom_disk_count" if present, otherwise the smaller of half the
		// free disk and Config.DEFAULT_ZEROM_SPACE. For example, 1 GB free gives a 512 MB quota
		// when the default is larger.
		long zeromSize = !TextUtils.isEmpty(savedQuota) ? Long.parseLong(savedQuota) : Math.min(FileHelper.getAvailableDiskCount()/2, Config.DEFAULT_ZEROM_SPACE);
		
		// At least 1, so a full disk still divides below.
		long avaCount = Math.max(FileHelper.getAvailableDiskCount(), 1);
		// Both directories are walked again on every call, so the cost grows with the number of
		// cached files.
		long useZeromLen = FileHelper.getDirSize(new File(FileHelper.getVideosDir()));
		long favlen = FileHelper.getDirSize(new File(FileHelper.getFavsDir()));

		mFavLenTv.setText(FileHelper.formatFileSize(favlen));
		// Used cache is shown capped at the quota, so 600 MB used against a 512 MB quota displays
		// 512 MB.
		mZeromLenTv.setText(FileHelper.formatFileSize((useZeromLen>zeromSize? zeromSize : useZeromLen)));
		mFavLenTitleTv.setText("收藏\n"+FileHelper.formatFileSize(favlen));
		// Free space left once the unused part of the quota is reserved, floored at 0. The cache
		// already on disk is not in the free space.
		mExistsLenTitleTv.setText("手机剩余\n"+FileHelper.formatFileSize(Math.max((avaCount - Math.max(zeromSize - useZeromLen, 0)), 0)));
		mZeromLenTitleTv.setText("0流量观看\n"+FileHelper.formatFileSize(zeromSize)+ " | 已用"+FileHelper.formatFileSize((useZeromLen>zeromSize? zeromSize : useZeromLen)));
		
		// Each bar's width is its size as a share of free disk, scaled to the screen width and
		// never under 10 px, so an empty segment stays visible. For example, 1080 px × 512 MB /
		// 4096 MB gives 135 px.
		mFavlenBarTv.getLayoutParams().width = Math.max((int)((long)ScreenUtil.WIDTH*favlen/avaCount), 10) ;
		// The width is cast to long before multiplying, because screen width times a byte count
		// overflows int. For example, 1080 × 512 MB is about 5.8e11.
		mZerolenBarTv.getLayoutParams().width = Math.max((int)((long)ScreenUtil.WIDTH*(useZeromLen>zeromSize? zeromSize : useZeromLen)/avaCount),10) ;
		// This bar shows the unused part of the quota, which is the quota minus the used cache,
		// floored at 0.
		mExistslenBarTv.getLayoutParams().width = Math.max((int)((long)ScreenUtil.WIDTH*Math.max((zeromSize - useZeromLen), 0)/avaCount),10);
		
		mActivity.showMgrProgress();
	}
	
	private void registListener() {
		mAddSpaceBtn.setOnClickListener(this);
		mReduceSpaceBtn.setOnClickListener(this);
		mAutoPlayRl.setOnClickListener(this);
		mAutoSaveRl.setOnClickListener(this);
		mCleanFavRl.setOnClickListener(this);
		mCleanZeromRl.setOnClickListener(this);

		mAutoPlaySv.setOnChangedListener(this);
		mAutoSaveSv.setOnChangedListener(this);
		
		mCleanHisRl.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Tapping a row sets its switch to the inverse of the stored preference, not of the
		// switch's current state. Only onChanged writes the preference.
		if(v == mAutoSaveRl){
			mAutoSaveSv.setChecked(!PrefsUtil.getBooleanPrefs("auto_save_fav", true));
		}else if(v == mAutoPlayRl){
			mAutoPlaySv.setChecked(!PrefsUtil.getBooleanPrefs("auto_play_next", true));
		}else if(v == mCleanFavRl){
			cleanFavFile();
		}else if(v == mCleanZeromRl){
			cleanZeromFile();
		}else if(v == mAddSpaceBtn){
			handleSpace(ONCE_HANDLE_SPACE);
		}else if(v == mReduceSpaceBtn){
			handleSpace(-ONCE_HANDLE_SPACE);
		}else if(v == mCleanHisRl){
			cleanHis();
		}
	}
	
	/**
	 * History is removed only when the user confirms; cancel just closes the dialog.
	 */
	public void cleanHis(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setMessage("是否要清空所有的观看记录?");
		builder.setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				HistoryVideoTable.getInstance().removeAll();
			}
		});
		builder.setNegativeButton(getString(R.string.action_cancel), null);
		builder.show();
	}
	
	/**
	 * Shrinking is refused once the current quota is at or below one step, and growing is refused
	 * once it reaches the free disk size. Both checks use the value before the change. From 150
	 * MB, one reduce saves 50 MB, and a second reduce is then refused.
	 */
	private void handleSpace(int delta){
		// Without a saved quota it starts from the shown one, as initSpaceValue works it out.
		long space = Long.parseLong(Preferences.getInstance().getDefault("zerom_disk_count", String.valueOf(Math.min(FileHelper.getAvailableDiskCount()/2, Config.DEFAULT_ZEROM_SPACE))));
		if(delta <=0 && space <= ONCE_HANDLE_SPACE){
			CommonUtil.showToast(mActivity, "为了观看流畅,请至少保留"+FileHelper.formatFileSize(space), Toast.LENGTH_SHORT);
		}else if(delta >=0 && space >= FileHelper.getAvailableDiskCount()){
			CommonUtil.showToast(mActivity, "为了保障手机运行流畅,请不要开辟太大的空间", Toast.LENGTH_SHORT);
		}else{
			Preferences.getInstance().save("zerom_disk_count", String.valueOf(space + delta));
			initSpaceValue();
			// Sizes sent to analytics are whole megabytes, cut down by integer division.
			Analytics.getInstance().event("c0s ", "incre:"+(delta>0?1:0), "cs:"+((space+delta)/1024/1024), "cus:"+(FileHelper.getDirSize(new File(FileHelper.getVideosDir())) / 1024/1024));
		}
	}
	
	/**
	 * Shows a toast instead of the dialog only when there are no favorite file videos and the
	 * favorites folder is empty. The list is read once, before the dialog opens, and both buttons
	 * work on that snapshot.
	 */
	private void cleanFavFile(){
		final List<Video> favVideos = FavoriteVideoTable.getInstance().getFavFileVideos();
		if(CommonUtil.isEmpty(favVideos) && FileHelper.getDirSize(new File(FileHelper.getFavsDir())) == 0){
			CommonUtil.showToast(mActivity, "已经很干净啦!", Toast.LENGTH_SHORT);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("确定要清空所有的收藏?");
			// Deletes the files but keeps the favorite records. Entries with favdownload 1 are set
			// to 2.
			builder.setPositiveButton("清空视频", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					FileHelper.deleteDir(FileHelper.getFavsDir());
					for(Video v : favVideos){
						// The download status goes back to 0 only if the video no longer counts as
						// downloaded, so a copy held elsewhere keeps its status.
						if(!FileHelper.downloadedVideo(v.wid)){
							VideoStatusTable.getInstance().setDownloadStatus(v.wid, 0);
						}
						if(v.favdownload == 1){
							FavoriteVideoTable.getInstance().updateFavDownloadState(v.wid, 2);
						}
					}
					initSpaceValue();
				}
			});
			// Does the same file deletion and status reset, then drops every favorite record.
			builder.setNeutralButton("清空全部", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					FileHelper.deleteDir(FileHelper.getFavsDir());
					for(Video v : favVideos){
						if(!FileHelper.downloadedVideo(v.wid)){
							VideoStatusTable.getInstance().setDownloadStatus(v.wid, 0);
						}
					}
					FavoriteVideoTable.getInstance().removeAll();
					initSpaceValue();
				}
			});
			builder.setNegativeButton(getString(R.string.action_cancel), null);
			builder.show();
		}
	}
	
	/**
	 * Lists the videos in the prepared-download table and, after confirmation, deletes their
	 * cached segment files.
	 */
	private void cleanZeromFile(){
		final List<Video> videos = PrepDownloadVideoTable.getInstance().getDownloadedList();
		if(CommonUtil.isEmpty(videos)){
			CommonUtil.showToast(mActivity, "已经很干净啦!", Toast.LENGTH_SHORT);
		}else {
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("确定清空0流量吗?");
			builder.setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					for(Video v : videos){
						String downloadUrl = VideoStatusTable.getInstance().getDownloadUrl(v.wid);
						// A video with no stored download url is skipped and stays in the table.
						if(!StringUtil.isNull(downloadUrl)){
							// each url segment is stored as a separate file "<wid>.<index>"
							String urls[] = downloadUrl.split("@@@@");
							for(int i=0;i<urls.length;i++){
								if(FileHelper.deleteFile(FileHelper.getVideosDir() + v.wid + "." + i)){
									// The record is removed and the status reset only when the
									// delete of the last segment succeeds. With three segments, a
									// failure on "<wid>.2" leaves the record even if "<wid>.0" and
									// "<wid>.1" were deleted.
									if(i == urls.length - 1){
										PrepDownloadVideoTable.getInstance().remove(v.wid);
										if(!FileHelper.downloadedVideo(v.wid)){
											VideoStatusTable.getInstance().setDownloadStatus(v.wid, 0);
										}
									}
								}
							}
						}
					}
					initSpaceValue();
				}
			});
			builder.setNegativeButton(getString(R.string.action_cancel), null);
			builder.show();
		}
	}

	@Override
	public void onChanged(View view, boolean checkState) {
		if(view == mAutoPlaySv){
			PrefsUtil.saveBooleanPrefs("auto_play_next", checkState);
		}else if(view == mAutoSaveSv){
			PrefsUtil.saveBooleanPrefs("auto_save_fav", checkState);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent, so the container's layout params are not applied to the root
		// view.
		mContainerView = inflater.inflate(R.layout.layer_settings, null);
		initView();
		registListener();
		return mContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onFragmentResume(boolean reload) {
		initSpaceValue();
		showSpaceMgrTip();
		mInitZeromSize = Long.parseLong(Preferences.getInstance().getDefault("zerom_disk_count", String.valueOf(Config.DEFAULT_ZEROM_SPACE)));
	}
	
	@Override
	public void onFragmentPause() {
		long zeromQuota = Long.parseLong(Preferences.getInstance().getDefault("zerom_disk_count", String.valueOf(Config.DEFAULT_ZEROM_SPACE)));
		if(mInitZeromSize > zeromQuota){
			long videoDirlen = FileHelper.getDirSize(new File(FileHelper.getVideosDir()));
			if(videoDirlen >= zeromQuota){
				VideoExpireder.getInstance().delZeromVideo(videoDirlen - zeromQuota);
			}
		}
	}
	
	/**
	 * Builds the text for the activity's space tip.
	 */
	private void showSpaceMgrTip(){
		StringBuilder sb = new StringBuilder();
		List<Video> videos = PrepDownloadVideoTable.getInstance().getDownloadedList();
		// With nothing downloaded, the tip is text only on Wi-Fi and empty on other networks.
		if(CommonUtil.isEmpty(videos)){
			sb.append(NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI ? "正在准备0流量视频" : "");
		}else{
			long durationCount = 0;
			for(Video video : videos){
				// Videos with zero duration add nothing to the total. The watchable time is added
				// only when the total is positive, so a list where every duration is 0 shows just
				// the count.
				if(video.duration != 0){
					durationCount+=video.duration;
				}
			}
			sb.append("已0流量下载").append(videos.size()).append("个视频");
			if(durationCount>0){
				sb.append(",可观看").append(StringUtils.generateTime(durationCount));
			}
		}
		mActivity.setSpaceMgrTip(sb.toString());
	}
}
