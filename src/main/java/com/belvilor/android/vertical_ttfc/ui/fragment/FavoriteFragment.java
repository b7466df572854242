/*
 * Shows favorited videos in a list whose rows slide in from the bottom, by wrapping the adapter in
 * SwingBottomInAnimationAdapter. Data is reloaded from FavoriteVideoTable each time
 * onFragmentResume runs, not when the view is created, so the list stays empty until that hook is
 * called. Tapping a row plays the whole list starting at the tapped video. After each reload, a
 * tip with the favorite count and stored size is sent to the activity. onCreateView must run
 * before onFragmentResume, because mAdapter and mListView are created there.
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
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.ui.adapters.FavoriteAdapter;

/**
 * 收藏列表
 * 
 */
public class FavoriteFragment extends MainPageFragment implements AdapterView.OnItemClickListener {

	private View mContainerView;
	private ListView mListView;
	private FavoriteAdapter mAdapter;

	public static void invoke(Activity activity) {
		((MainActivity) activity).addFragment(FavoriteFragment.class, null);
	}

	private void initView() {
		mListView = (ListView) mContainerView.findViewById(R.id.sov_favorite_list);
		mAdapter = new FavoriteAdapter(mActivity);
		// The wrapper needs the list view to drive its animation. The ListView is given the
		// wrapper, but data still goes into mAdapter.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
		swingBottomInAnimationAdapter.setAbsListView(mListView);
		mListView.setAdapter(swingBottomInAnimationAdapter);
	}

	private void registListener() {
		mListView.setOnItemClickListener(this);
	}

	public void loadFav(boolean toTop) {
		// Replaces the whole list with the table's current contents and redraws it.
		mAdapter.setList(FavoriteVideoTable.getInstance().getVideos());
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContainerView = inflater.inflate(R.layout.layer_favorite_list, null);
		initView();
		registListener();
		return mContainerView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// ListView positions include header rows, so they are subtracted to get the index into the
		// adapter's list.
		mActivity.playVideos(mAdapter.getList(), position - mListView.getHeaderViewsCount(), "pfav");
	}

	@Override
	public void onFragmentResume(boolean refresh) {
		loadFav(refresh);
		showSpaceMgrTip();
	}

	/**
	 * 设置空间管理tips
	 */
	private void showSpaceMgrTip() {
		StringBuilder sb = new StringBuilder();
		// On an empty list the tip is set empty, which hides any earlier tip text.
		if (mAdapter.getCount() != 0) {
			// count covers favorites whose favdownload is 1, and size adds their stored sizes
			// where a status row gives a nonzero value. Example: three favorites, two with
			// favdownload 1, one of them 10 MB and one with no size, gives count 2 and size 10 MB.
			long size = 0;
			int count = 0;
			for (Video video : mAdapter.getList()) {
				Video tempVideo = VideoStatusTable.getInstance().getVideo(video.wid);
				if (video.favdownload == 1) {
					count++;
					if (tempVideo != null && tempVideo.size != 0) {
						size += tempVideo.size;
					}
				}
			}
			sb.append("已收藏").append(mAdapter.getCount()).append("个视频,已保留");
			sb.append(count).append("个");
			if (size > 0) {
				sb.append(",占用").append(FileHelper.formatFileSize(size)).append("空间");
			}
		}
		mActivity.setSpaceMgrTip(sb.toString());
	}
}
