/*
 * Shows watched videos in a list whose rows slide in from the bottom, reloaded from
 * HistoryVideoTable every time onFragmentResume runs. Tapping a row plays the whole history from
 * the tapped entry. After each load, a tip reports how many videos were watched and an estimate of
 * traffic saved, based on each video's watch progress stored in VideoStatusTable. onCreateView
 * must run before onFragmentResume, since the adapter and list view are created there.
 */
package com.belvilor.android.vertical_ttfc.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.HistoryVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.ui.adapters.HistoryAdapter;

/**
 * 观看历史列表
 * 
 */
public class HistoryFragment extends MainPageFragment implements AdapterView.OnItemClickListener {

	private View mContainerView;
	private ListView mListView;
	private HistoryAdapter mAdapter;

	public static void invoke(Activity activity) {
		((MainActivity)activity).addFragment(HistoryFragment.class, null);
	}

	private void initView() {
		mListView = (ListView) mContainerView.findViewById(R.id.sov_history_list);
		mAdapter = new HistoryAdapter(mActivity);
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		swingBottomInAnimationAdapter.setAbsListView(mListView);
		mListView.setAdapter(swingBottomInAnimationAdapter);
	}

	private void registListener() {
		mListView.setOnItemClickListener(this);
	}

	private void loadHis(boolean toTop) {
		// Replaces the whole list with the table's current contents and redraws it.
		mAdapter.setList(HistoryVideoTable.getInstance().getVideos());
		mAdapter.notifyDataSetChanged();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContainerView = inflater.inflate(R.layout.layer_history_list, null);
		initView();
		registListener();
		return mContainerView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows are subtracted so the position indexes the adapter's list.
		mActivity.playVideos(mAdapter.getList(), position - mListView.getHeaderViewsCount(), "phis");
	}

	@Override
	public void onFragmentResume(boolean refresh) {
		loadHis(refresh);
		showSpaceMgrTip();
	}
	
	/**
	 * 设置空间管理tips
	 */
	private void showSpaceMgrTip() {
		StringBuilder sb = new StringBuilder();
		// On an empty list the tip is set empty, which hides any earlier tip text.
		if (mAdapter.getCount() != 0) {
			// Entries with no status row, zero duration or zero watch time are skipped, and the
			// duration check keeps the divisor nonzero.
			long size = 0;
			for (Video video : mAdapter.getList()) {
				Video tempVideo = VideoStatusTable.getInstance().getVideo(video.wid);
				if (tempVideo != null && video.duration != 0 && tempVideo.maxWatchDuration != 0) {
					// Counts the watched share of the file: size times maxWatchDuration over
					// duration, multiplied before dividing. Example: size 100 MB, duration 600,
					// maxWatchDuration 150 gives 150 × 100 MB / 600 = 25 MB.
					size += (tempVideo.maxWatchDuration * tempVideo.size)/video.duration;
				}
			}
			sb.append("已观看").append(mAdapter.getCount()).append("个视频");
			if (size > 0) {
				sb.append(",累计节省").append(FileHelper.formatFileSize(size)).append("流量");
			}
		}
		mActivity.setSpaceMgrTip(sb.toString());
	}
}
