/*
 * Shows one channel's videos as a paged, animated list with an inline player. onCreate reads the
 * channel wid and name from the intent and finishes at once if the wid is missing. Otherwise it
 * builds the views, the PlayHelper and the disk-usage bar, then starts loading the first page.
 * Each LoadDataTask fetches one page off the UI thread, and parseData sets mCurrentPage and
 * mTotalPage from the response. Those two values decide whether the footer stays visible and
 * whether onMore requests another page. Back presses and key events go to PlayHelper first.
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
import android.widget.ProgressBar;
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
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.base.BaseActivity;
import com.belvilor.android.vertical_ttfc.components.MediaControllerWrap;
import com.belvilor.android.vertical_ttfc.components.PlayHelper;
import com.belvilor.android.vertical_ttfc.config.Constants;
import com.belvilor.android.vertical_ttfc.config.ParamBuilder;
import com.belvilor.android.vertical_ttfc.config.WaquAPI;
import com.belvilor.android.vertical_ttfc.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_ttfc.widget.BaseTitlebar;
import com.belvilor.android.vertical_ttfc.widget.ScrollOverListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 频道列表
 */
public class ChannelResultActivity extends BaseActivity implements View.OnClickListener, ScrollOverListView.OnPullDownListener, AdapterView.OnItemClickListener, PlayHelper.OnPlayListener {
	private PlayHelper mPlayHelper;
	private BaseTitlebar mTitleBar;
	private ScrollOverListView mListView;
	/**
	 * Holds every page loaded so far. Pages are appended, never replaced, and item clicks index
	 * into its list.
	 */
	private HomeAdapter mAdapter;
	private ProgressBar mLoadingBar, mSpacePb;
	/**
	 * Both start at 0, and parseData overwrites them from each response. The next request asks for
	 * mCurrentPage + 1.
	 */
	private int mCurrentPage = 0, mTotalPage = 0;
	private String mChannelWid, mChannelName;

	/**
	 * The wid and name travel as the 'wid' and 'name' extras, which initExtra reads back.
	 */
	public static void invoke(Context context, String wid, String name){
		Intent intent = new Intent(context, ChannelResultActivity.class);
		intent.putExtra("wid", wid);
		intent.putExtra("name", name);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_tagsreach_result);
		initExtra();
		// Without a channel wid no request URL can be built, so the screen closes instead of
		// loading.
		if(!StringUtil.isNull(mChannelWid)){
			// initView must run first, because initSpaceBar, loadData and registListener all use
			// the views it looks up.
			initView();
			initPlayer();
			initSpaceBar();
			loadData();
			registListener();
			Analytics.getInstance().event("ec", "cid:" + mChannelWid);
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
	public void onBackPressed(){
		// PlayHelper gets the first chance at back. The screen closes only if PlayHelper does not
		// consume it.
		if(!mPlayHelper.onBackPressed()){
			super.onBackPressed();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event){
		// While PlayHelper reports dispatchable, every key event goes to the player wrapper and
		// none reach the activity.
		if(mPlayHelper.dispatchable()){
			return mPlayHelper.getPlayWrap().dispatchKeyEvent(event);
		}else{
			return super.dispatchKeyEvent(event);
		}
	}

	private void initExtra(){
		mChannelWid = getIntent().getStringExtra("wid");
		mChannelName = getIntent().getStringExtra("name");
		System.out.println("channel = " + mChannelWid);
	}

	private void initView() {
		mListView = (ScrollOverListView)findViewById(R.id.sov_list);
		mLoadingBar = (ProgressBar)findViewById(R.id.pb_loading);
		mSpacePb = (ProgressBar)findViewById(R.id.pb_space);
		mTitleBar = (BaseTitlebar)findViewById(R.id.base_title_bar);
		findViewById(R.id.include_ad).setVisibility(View.GONE);
		mTitleBar.setTitleBar(R.drawable.ic_video_play_back, mChannelName, -1);
		mAdapter = new HomeAdapter(this);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		swingBottomInAnimationAdapter .setAbsListView(mListView);
		mListView.setAdapter(swingBottomInAnimationAdapter);
		mAdapter.setCurChannelWid(mChannelWid);
		mAdapter.setCurChannelName(mChannelName);
	}

	private void initPlayer() {
		mPlayHelper = new PlayHelper((MediaControllerWrap)findViewById(R.id.mcw_play), this);
		mPlayHelper.setChannelWid(mChannelWid);
		mPlayHelper.setPlayListener(this);
	}

	private void initSpaceBar() {
		String size = Preferences.getInstance().get(Constants.ZEROM_DISK_COUNT);
		// If no limit is saved, the limit is half the available disk count, capped at
		// Config.DEFAULT_ZEROM_SPACE.
		long zeromSize = TextUtils.isEmpty(size) ?
				Math.min((FileHelper.getAvailableDiskCount() / 2L), Config.DEFAULT_ZEROM_SPACE) : Long.parseLong(size);
		// Forces a minimum of 1 so the division below can never be by zero.
		zeromSize = zeromSize == 0 ? 1 : zeromSize;
		long useZeromLen = FileHelper.getDirSize(new File(FileHelper.getVideosDir()));
		// Shows the videos directory size as a percentage of the limit, never below 1: 30 used of
		// a 200 limit gives 30*100/200 = 15.
		mSpacePb.setProgress(Math.max((int)(useZeromLen * 100L / zeromSize), 1));
	}

	private void registListener() {
		mTitleBar.getLeftRl().setOnClickListener(this);
		mListView.setOnPullDownListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void showLoading(){
		mLoadingBar.setVisibility(View.VISIBLE);
	}

	private void finishLoading(){
		// Runs after every request, including failed ones, so the list's load-more state is always
		// reset.
		mListView.loadMoreComplete();
		mLoadingBar.setVisibility(View.GONE);
	}

	private void loadData(){
		// getLoadUrl reads mCurrentPage here on the UI thread, before the task starts.
		new LoadDataTask().execute(getLoadUrl());
	}

	private final class LoadDataTask extends AsyncTask<String, Void, String>{
		@Override
		protected void onPreExecute() {
			showLoading();
		}
		@Override
		protected String doInBackground(String... params) {
			String json = null;
			try{
				String url = params[0];
				System.out.println("url = " + url);
				// Any exception leaves json null, which onPostExecute reports as a network error.
				json = ServiceManager.getNetworkService().getSync(url);
			}catch (Exception e){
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
				CommonUtil.showToast(ChannelResultActivity.this, R.string.net_error, Toast.LENGTH_SHORT);
				return;
			}
			// parseData also overwrites mCurrentPage and mTotalPage before the checks below read
			// them.
			List<Video> data = parseData(result);
			// An empty page, including a body whose JSON fails to parse, hides the footer so no
			// more loads are offered.
			if(CommonUtil.isEmpty(data)){
				mListView.setHideFooter();
			}else {
				if(CommonUtil.isEmpty(data)){
					mListView.setHideFooter();
				}else {
					mAdapter.addAll(data);
					mAdapter.notifyDataSetChanged();
					mListView.setShowFooter();
				}
				// On the last page, for example currentPage 3 of totalPage 3, this hides the
				// footer that setShowFooter just showed.
				if(mCurrentPage >= mTotalPage){
					mListView.setHideFooter();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		if(v == mTitleBar.getLeftRl()){
			finish();
		}
	}

	@Override
	public void onRefresh() { }

	@Override
	public void onMore() {
		// Same end-of-list test as in onPostExecute. Before any response both counters are 0, so
		// this also hides the footer.
		if(mCurrentPage >= mTotalPage){
			mListView.setHideFooter();
		}else{
			new LoadDataTask().execute(getLoadUrl());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows shift list positions, so they are subtracted to get an index into mAdapter's
		// list, which is passed whole together with that start index.
		mPlayHelper.playVideos(mAdapter.getList(), position - mListView.getHeaderViewsCount());
	}

	private String getLoadUrl(){
		ParamBuilder pb = new ParamBuilder();
		pb.append("sid", DeviceUtil.getMacAddress());
		pb.append("size", 20);
		// Pages are 1-based and hold 20 items each, so the first request, made while mCurrentPage
		// is 0, asks for page 1.
		pb.append("page", mCurrentPage + 1);
		// For wid c1 on the second page this gives .../c/c1.json?sid=…&size=20&page=2, with the
		// values URL-encoded.
		return WaquAPI.parseGetUrl(pb.getParamList(), String.format(WaquAPI.CHANNEL_VIDEOS, mChannelWid));
	}

	@Override
	public void onStartPlay() { }

	@Override
	public void onPlayEnd() {
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 分析数据
	 * @param json
	 * @return
	 */
	private List<Video> parseData(String json){
		// Returns null only for a body StringUtil.isNull rejects. Otherwise it returns a list,
		// which is empty if the JSON is malformed or has no videoList.
		if(StringUtil.isNull(json)) {
			return null;
		}

		List<Video> results = new ArrayList<Video>();
		Video video = null;
		try {
			JSONObject obj = new JSONObject(json);
			// Missing page fields default to 1, so a response without them counts as the last page
			// (1 >= 1).
			mCurrentPage = obj.optInt("currentPage", 1);
			mTotalPage = obj.optInt("totalPage", 1);
			JSONArray array = obj.optJSONArray("videoList");
			// The array != null test skips the loop entirely when videoList is absent.
			for (int i = 0; array != null && i < array.length(); i++) {
				video = new Video(array.optJSONObject(i));
				results.add(video);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return results;
	}
}
