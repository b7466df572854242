/*
 * Lists the videos already downloaded for zero-data viewing in an animated list and plays them on
 * click. Each resume reloads the list from PrepDownloadVideoTable's sorted downloaded list, and
 * the first resume also sets the activity's space tip from it. Clicked videos with keyId 0 have
 * their wid recorded in the comma-separated "local_new_scanned" preference, which onCreateView
 * reads into localWids.
 */
package com.belvilor.android.vertical_ttfc.ui.fragment;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.ui.adapters.ZeroMAdapter;

import io.vov.vitamio.utils.StringUtils;

public class ZeroMFragment extends MainPageFragment implements AdapterView.OnItemClickListener {

	private View mContainerView;
	private ListView mListView;
	private ZeroMAdapter mAdapter;

	/**
	 * Comma-terminated list of wids such as "12,34,". It is saved back to the preference after
	 * each addition.
	 */
	private StringBuilder localWids;

	/**
	 * Opens this fragment through MainActivity.addFragment with no arguments, so activity must be
	 * a MainActivity.
	 */
	public static void invoke(Activity activity) {
        ((MainActivity)activity).addFragment(ZeroMFragment.class, null);
	}

	private void initView() {
		mListView = (ListView) mContainerView.findViewById(R.id.sov_zerom_list);
		mAdapter = new ZeroMAdapter(mActivity);
		// The swing-in adapter wraps mAdapter and is what the list view holds. Data updates still
		// go through mAdapter.
		SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		animationAdapter.setAbsListView(mListView);
		mListView.setAdapter(animationAdapter);
	}

	private void registListener() {
		mListView.setOnItemClickListener(this);
	}

	public void load0M(boolean refresh) {
		mAdapter.setList(PrepDownloadVideoTable.getInstance().getSortDownloadedList());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContainerView = inflater.inflate(R.layout.layer_zerom_list, null);
		initView();
		registListener();

		localWids = new StringBuilder(Preferences.getInstance().getDefault("local_new_scanned", ""));

		return mContainerView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Subtracting the header count turns the list position into an index in the adapter's
		// list. For example, with one header, position 3 is entry 2.
		mActivity.playVideos(mAdapter.getList(), position - mListView.getHeaderViewsCount(), "pzerom");
		Video video = mAdapter.getList().get(position - mListView.getHeaderViewsCount());
		if (null != video && video.keyId == 0) {
			// Prefixing a comma lets every stored wid be matched as ",wid,". With "12,34," the
			// searched text is ",12,34,", so wid 34 is found but wid 3 is not.
			if (!("," + localWids).contains("," + video.wid + ",")) {
				localWids.append(video.wid).append(",");
				Preferences.getInstance().save("local_new_scanned", localWids.toString());
			}
		}
	}

	@Override
	public void onFragmentResume(boolean init) {
		load0M(init);
		if (init) {
			showSpaceMgrTip();
		}
	}

	private void showSpaceMgrTip() {
		StringBuilder sb = new StringBuilder();
		// With an empty list the tip text depends on the network type and is empty unless
		// on Wi-Fi.
		if (mAdapter.getCount() == 0) {
			sb.append(NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI ? "正在准备0流量视频":"");
		} else {
			// For a non-empty list, the tip gives the video count. When the summed durations are
			// positive, it also gives the total viewing time as formatted by generateTime.
			long duration = 0;
			for (Video video : mAdapter.getList()) {
				if (video.duration != 0) {
					duration += video.duration;
				}
			}
			sb.append("已0流量下载").append(mAdapter.getCount()).append("个视频");
			if (duration > 0) {
				sb.append(",可观看").append(StringUtils.generateTime(duration));
			}
		}
		mActivity.setSpaceMgrTip(sb.toString());
	}


}
