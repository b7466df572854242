/*
 * Shows paged video search results for the keyword passed in the intent, with an inline player, an
 * optional install ad and a storage usage bar. getLoadUrl builds a request for the page after
 * mCurrentPage, and LoadDataTask fetches it in the background. parseData then updates the page
 * counters and the ad fields, and its videos are appended to HomeAdapter. Scrolling to the end
 * calls onMore, which loads further pages until mCurrentPage reaches mTotalPage. Tapping a row
 * hands the whole list and its index to PlayHelper, which also receives resume, pause, back and
 * key events while it is playing.
 */
package com.belvilor.android.vertical_ttfc.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.base.BaseActivity;
import com.belvilor.android.vertical_ttfc.components.MediaControllerWrap;
import com.belvilor.android.vertical_ttfc.components.PlayHelper;
import com.belvilor.android.vertical_ttfc.config.ParamBuilder;
import com.belvilor.android.vertical_ttfc.config.WaquAPI;
import com.belvilor.android.vertical_ttfc.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_ttfc.utils.SystemUtil;
import com.belvilor.android.vertical_ttfc.widget.BaseTitlebar;
import com.belvilor.android.vertical_ttfc.widget.ScrollOverListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener,ScrollOverListView.OnPullDownListener,AdapterView.OnItemClickListener,PlayHelper.OnPlayListener{

	private HomeAdapter mAdapter;
	private ScrollOverListView mListView;
	private ProgressBar mLoadingBar;
	private PlayHelper mPlayHelper;
	private BaseTitlebar mTitleBar;
	private int mCurrentPage = 0;// 当前页
	private int mTotalPage = 0;// 总页数
	private String mKeyword;
	private String mRefer;
	private View mAdArea;
	private ImageView mAdImage;
	private TextView mAdTextView;
	private String mAdImageUrl;
	private String mAdText;
	private Button mAdInstallBtn;
	/**
	 * The ad area can show only when this is nonzero; it keeps its last value when a response has
	 * no "ad" object.
	 */
	private int mAdShow;

	private ProgressBar mSpacePb;

	public static void invoke(Context context,String keyword,String refer){
		Intent intent = new Intent(context,SearchResultActivity.class);
		intent.putExtra("keyword", keyword);
		intent.putExtra("refer", refer);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_tagsreach_result);
		initExtra();
		// Views, player, loading and listeners are set up only when a keyword was passed; without
		// one the screen closes.
		if(!StringUtil.isNull(mKeyword)){
			initView();
			initPlayer();
			initSpaceBar();
			loadData();
			registListener();
			// Logged once per opened result screen, with the keyword and referrer.
			Analytics.getInstance().event("search", "kw:"+mKeyword, "refer:"+mRefer);
		}else{
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mPlayHelper.resume();
	}


	@Override
	protected void onPause() {
		super.onPause();
		mPlayHelper.pause();
	}

	@Override
	public void onBackPressed() {
		//当正在播放视频时候，当点击返回按钮直接回到视频列表状态
		if(!mPlayHelper.onBackPressed()){
			super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		// While the player is dispatchable, every key event goes to the player instead of the
		// activity.
		if(mPlayHelper.dispatchable()){
			return mPlayHelper.getPlayWrap().dispatchKeyEvent(event);
		}else{
			return super.dispatchKeyEvent(event);
		}
	}

	private void initExtra(){
		mKeyword = getIntent().getStringExtra("keyword");
		mRefer = getIntent().getStringExtra("refer");
	}

	private void initView() {
		mListView = (ScrollOverListView) findViewById(R.id.sov_list);
		mLoadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		mSpacePb = (ProgressBar) findViewById(R.id.pb_space);
		mTitleBar = (BaseTitlebar) findViewById(R.id.base_title_bar);
		mAdArea = findViewById(R.id.include_ad);
		mAdImage = (ImageView) findViewById(R.id.img_ad);
		mAdTextView = (TextView) findViewById(R.id.tv_ad);
		mAdInstallBtn = (Button) findViewById(R.id.btn_ad_install);
		mAdArea.setVisibility(View.GONE);

		mTitleBar.setTitleBar(R.drawable.ic_video_play_back,mKeyword,-1);
		mAdapter = new HomeAdapter(this);
		// The list shows the animation wrapper, but data is added through mAdapter, which the
		// wrapper draws from.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		swingBottomInAnimationAdapter.setAbsListView(mListView);
		mListView.setAdapter(swingBottomInAnimationAdapter);
	}

	private void initPlayer() {
		mPlayHelper = new PlayHelper((MediaControllerWrap)findViewById(R.id.mcw_play), this);
		// The search keyword is passed as the player's channel wid.
		mPlayHelper.setChannelWid(mKeyword);
		mPlayHelper.setPlayListener(this);
	}

	private void initSpaceBar(){
		String diskCountStr = Preferences.getInstance().get("zerom_disk_count");
		long diskCount = 0;
		if(TextUtils.isEmpty(diskCountStr)){
			// With no stored quota, the quota is half of the free disk space, capped at
			// Config.DEFAULT_ZEROM_SPACE.
			diskCount =Math.min((FileHelper.getAvailableDiskCount()/2),Config.DEFAULT_ZEROM_SPACE);
		}else{
			diskCount = Long.parseLong(diskCountStr);
		}
		if(diskCount == 0){
			// Forcing a zero quota to 1 keeps the division below from dividing by zero.
			diskCount = 1;
		}
		long useZeromLen = FileHelper.getDirSize(new File(FileHelper.getVideosDir()));
		// Progress is the percent of the quota used by the videos directory, at least 1. For
		// example, 300 used out of 1000 gives 30, and an empty directory still shows 1.
		mSpacePb.setProgress(Math.max((int)((100*useZeromLen)/diskCount), 1));
	}

	private void registListener() {
		mTitleBar.getLeftRl().setOnClickListener(this);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
		mAdInstallBtn.setOnClickListener(this);
	}

	private void showLoading() {
		mLoadingBar.setVisibility(View.VISIBLE);
	}

	private void finishLoading() {
		mListView.loadMoreComplete();
		mLoadingBar.setVisibility(View.GONE);
	}

	private void loadData() {
		new LoadDataTask().execute(getLoadUrl());
	}

	private void setAdInformation(){
		// The area shows only if the server enabled it and an installable file exists in the app
		// directory.
		if(mAdShow != 0 && availableApkFile() != null){
			mAdArea.setVisibility(View.VISIBLE);
		}else{
			mAdArea.setVisibility(View.GONE);
		}
		if(!TextUtils.isEmpty(mAdImageUrl)){
			ImageUtil.loadImage(mAdImageUrl,mAdImage);
		}
		mAdTextView.setText(mAdText);
	}

	private String getLoadUrl() {
		ParamBuilder paramBuilder = new ParamBuilder();
		// The session id sent is the device's MAC address as given by DeviceUtil.
		paramBuilder.append("sid", DeviceUtil.getMacAddress());
		paramBuilder.append("size", 20);
		// Asks for the page after the last one parsed. Starting from 0 this is page 1; after a
		// response reporting currentPage 2, it is page 3.
		paramBuilder.append("page", mCurrentPage + 1);
		paramBuilder.append("q", mKeyword);
		return WaquAPI.parseGetUrl(paramBuilder.getParamList(), WaquAPI.SEARCH_VIDEOS);
	}

	@Override
	public void onClick(View v) {
		if (v == mTitleBar.getLeftRl()) {
			finish();
		}else if(v == mAdInstallBtn){
			// The file is looked up again at click time, so it may differ from the one present
			// when the ad was shown.
			File apkFile = availableApkFile();
			if(apkFile != null){
				SystemUtil.installApk(this, apkFile.getAbsolutePath());
			}
				
		}
	}
	
	// Returns the first file in the app dir whose name does not contain "tmp"
	public File availableApkFile(){
		File appDir = new File(FileHelper.getAppDir());
		File[] files = appDir.listFiles();
		int i = 0;
		// File.listFiles has no fixed order, so "first" follows whatever order the platform
		// returns; a null listing or all names containing "tmp" yield null.
		while(files != null && i < files.length){
			if(files[i].getName().indexOf("tmp") >= 0 ){
				i++;
			}else{
				break;
			}
		}
		if(files != null && i < files.length){
			return files[i];
		}else{
			return null;

		}


	}

	@Override
	public void onRefresh() {
		// 不支持下拉刷新
	}

	@Override
	public void onMore() {
		// Once the last parsed page is the final one, no more requests are made and the footer is
		// hidden.
		if(mCurrentPage >= mTotalPage){
			mListView.setHideFooter();
		}else{
			new LoadDataTask().execute(getLoadUrl());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// List positions include header views, so they are shifted to adapter indexes. With one
		// header, tapping position 3 plays item 2.
		mPlayHelper.playVideos(mAdapter.getList(), position - mListView.getHeaderViewsCount());
		Video video = mAdapter.getList().get(position - mListView.getHeaderViewsCount());
		Analytics.getInstance().event("src", "kw:"+mKeyword, "wid:"+video.wid,"pos:"+(position - mListView.getHeaderViewsCount()));
	}

	@Override
	public void onStartPlay() {
	}

	@Override
	public void onPlayEnd() {
		mAdapter.notifyDataSetChanged();
	}

	private final class LoadDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			showLoading();
		}

		@Override
		protected String doInBackground(String... params) {
			String json = null;
			try{
				String url = params[0];
				System.out.println("url = " +url);
				json = ServiceManager.getNetworkService().getSync(url);
			}catch(Exception e){
				e.printStackTrace();
			}
			return json;
		}

		@Override
		protected void onPostExecute(String result) {
			finishLoading();
			// A failed request shows the network error and leaves the footer as it was, so a
			// later page can be asked for again.
			if (result == null) {
				CommonUtil.showToast(SearchResultActivity.this, R.string.net_error, Toast.LENGTH_SHORT);
				return;
			}
			// An unparsable response gives an empty list, which is handled the same as a page with
			// no videos.
			List<Video> data = parseData(result);
			// An empty page hides the footer and leaves the ad area unchanged.
			if (CommonUtil.isEmpty(data)) {
				mListView.setHideFooter();
				return;
			}
			// Ad settings are applied only after a page that has videos.
			setAdInformation();

			if(!CommonUtil.isEmpty(data)){
				mAdapter.addAll(data);
				mAdapter.notifyDataSetChanged();
				mListView.setShowFooter();
			}else{
				mListView.setHideFooter();
			}
			// The last page hides the footer just shown. With totalPage 3, once page 3 arrives
			// mCurrentPage is 3 and the footer goes away.
			if(mCurrentPage >= mTotalPage){
				mListView.setHideFooter();
			}
		}

	}

	private List<Video> parseData(String result) {
		if(StringUtil.isNull(result)){
			return null;
		}
		List<Video> videos = null;
		try {
			// The list exists before parsing starts, so a JSON error returns whatever videos were
			// added, possibly none, instead of null.
			videos = new ArrayList<Video>();
			JSONObject videosObj = new JSONObject(result);
			// Missing counters default to 1, so a response without paging fields counts as the
			// only page.
			mCurrentPage = videosObj.optInt("currentPage",1);
			mTotalPage = videosObj.optInt("totalPage", 1);

			JSONObject adObj = videosObj.optJSONObject("ad");
			if(adObj != null){
				mAdImageUrl = adObj.optString("imageUrl");
				mAdText = adObj.optString("text");
				mAdShow = adObj.optInt("show");
			}

			JSONArray videosArray = videosObj.optJSONArray("videoResultList");
			// A missing "videoResultList" array yields an empty list.
			for (int i = 0; videosArray != null && i < videosArray.length(); i++) {
				JSONObject vJSONObject = videosArray.optJSONObject(i);
				Video video = new Video(vJSONObject);
				videos.add(video);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return videos;
	}
}
