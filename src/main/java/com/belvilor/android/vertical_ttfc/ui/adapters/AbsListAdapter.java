package com.belvilor.android.vertical_ttfc.ui.adapters;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类，数据保存在mList中
 */
public abstract class AbsListAdapter<T> extends BaseAdapter {

	protected Context mContext;

	/**
	 * May be null after setList(null); getCount() is then 0.
	 */
	protected List<T> mList;

	public AbsListAdapter(Context context) {
		mContext = context;
		mList = new ArrayList<T>();
	}

	public List<T> getList() {
		return mList;
	}

	public void setList(List<T> list) {
		mList = list;
	}

	/**
	 * 追加数据到列表末尾
	 */
	public void addAll(List<T> list) {
		if (mList == null) {
			mList = new ArrayList<T>();
		}
		mList.addAll(list);
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
