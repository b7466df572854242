package com.belvilor.android.vertical_ttfc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.vertical_ttfc.R;

/**
 * 带"加载更多"底部栏的ListView。滚动到最后一行或点击底部栏时回调onMore()，
 * 在loadMoreComplete()之前不会再次回调。底部栏默认隐藏，由setShowFooter()显示。
 */
public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnPullDownListener {
		/** 下拉刷新 **/
		void onRefresh();

		/** 加载更多 **/
		void onMore();
	}

	private OnPullDownListener mOnPullDownListener;

	/**
	 * The footer row is a wrapper around the inflated pull_down_footer, so hiding the content
	 * collapses the row to no height.
	 */
	private FrameLayout mFooterView;
	private View mFooterContent;
	private TextView mFooterTextView;
	private View mFooterLoadingView;
	private CharSequence mFooterMoreText;

	/** 底部栏是否显示(可加载更多) **/
	private boolean mShowFooter;
	/** 正在加载更多 **/
	private boolean mIsFetchMoreing;

	public ScrollOverListView(Context context) {
		super(context);
		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mFooterView = new FrameLayout(context);
		mFooterContent = LayoutInflater.from(context).inflate(R.layout.pull_down_footer, mFooterView, false);
		mFooterView.addView(mFooterContent);
		mFooterTextView = (TextView) mFooterContent.findViewById(R.id.pulldown_footer_text);
		mFooterLoadingView = mFooterContent.findViewById(R.id.pulldown_footer_loading);
		mFooterMoreText = mFooterTextView.getText();
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				performMore();
			}
		});
		// Not selectable, so a tap on the footer never reaches the item click listener.
		addFooterView(mFooterView, null, false);
		loadMoreComplete();
		setHideFooter();
		setOnScrollListener(this);
	}

	public void setOnPullDownListener(OnPullDownListener listener) {
		mOnPullDownListener = listener;
	}

	/**
	 * 加载更多完成，恢复底部栏
	 */
	public void loadMoreComplete() {
		mIsFetchMoreing = false;
		mFooterTextView.setText(mFooterMoreText);
		mFooterLoadingView.setVisibility(View.GONE);
	}

	public void setShowFooter() {
		mShowFooter = true;
		mFooterContent.setVisibility(View.VISIBLE);
	}

	public void setHideFooter() {
		mShowFooter = false;
		mFooterContent.setVisibility(View.GONE);
	}

	private void performMore() {
		if (!mShowFooter || mIsFetchMoreing || mOnPullDownListener == null) {
			return;
		}
		mIsFetchMoreing = true;
		mFooterTextView.setText("正在加载...");
		mFooterLoadingView.setVisibility(View.VISIBLE);
		mOnPullDownListener.onMore();
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The last row is the footer itself.
		if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			performMore();
		}
	}
}
