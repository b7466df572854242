package com.belvilor.android.vertical_ttfc.components;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.LinearLayout;

/**
 * 由Adapter生成子View的横向LinearLayout，可放在HorizontalScrollView中，数据变化时重建
 */
public class LinearListView extends LinearLayout {

	private Adapter mAdapter;

	/** 相邻子View之间的间距(px) **/
	private int mSpacing;

	private DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			setupChildren();
		}

		@Override
		public void onInvalidated() {
			setupChildren();
		}
	};

	public LinearListView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
	}

	public LinearListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		setupChildren();
	}

	public void setSpacing(int spacing) {
		mSpacing = spacing;
		for (int i = 1; i < getChildCount(); i++) {
			((LayoutParams) getChildAt(i).getLayoutParams()).leftMargin = mSpacing;
		}
		requestLayout();
	}

	private void setupChildren() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int count = mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, null, this);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			if (i > 0) {
				params.leftMargin = mSpacing;
			}
			addView(child, params);
		}
	}
}
