/*
 * Merges several video adapters into one list in which each section is preceded by a header row.
 * Sections keep insertion order in a LinkedHashMap, and headers receives the same titles in the
 * same order, so the nth key and the nth header describe the same section. getItem,
 * getItemViewType and getView each walk the sections, subtracting every block's size (its items
 * plus one header) until the position falls inside a block. View types are renumbered so that 0 is
 * the header and each section's own types are shifted past those of earlier sections.
 */
package com.belvilor.android.vertical_ttfc.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.vertical_ttfc.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SeparatedListAdapter extends AbsListAdapter<Video> {

	public final Map<String, AbsListAdapter<Video>> sections = new LinkedHashMap<String, AbsListAdapter<Video>>();
	public final HeaderAdapter headers;
	public static final int TYPE_SECTION_HEADER = 0;

	public SeparatedListAdapter(Context context) {
		super(context);
		headers = new HeaderAdapter(context);
	}

	/**
	 * Each call appends one title, and getView relies on that title's index matching the section's
	 * place in the map.
	 */
	public void addSection(String section, AbsListAdapter<Video> adapter) {
		this.headers.add(section);
		this.sections.put(section, adapter);
	}

	@Override
	public List<Video> getList() {
		List<Video> list = new ArrayList<Video>();
		Iterator<AbsListAdapter<Video>> it = sections.values().iterator();
		while (it.hasNext()) {
			AbsListAdapter<Video> adapter = it.next();
			list.addAll(adapter.getList());
		}
		return list;
	}

	@Override
	public Object getItem(int position) {
		for (String section : sections.keySet()) {
			Adapter adapter = sections.get(section);
			// Example: with sections of 2 and 3 items, position 4 is past the first block (size 3)
			// and becomes 1. In the second block, 1 < 4, so item 0 of that section is returned.
			// Position 3 becomes 0 there and returns the second title.
			int size = adapter.getCount() + 1;
			if (position == 0)
				return section;
			if (position < size)
				return adapter.getItem(position - 1);
			position -= size;
		}
		// Positions past the last block give null.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// Type 0 is kept for headers, so section types are counted on top of it.
		int total = 1;
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		int type = 1;
		for (String section : sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// Out-of-range positions give -1.
		return -1;
	}

	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Header rows cannot be selected or clicked.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionnum = 0;
		for (String section : sections.keySet()) {
			Adapter adapter = sections.get(section);
			int size = adapter.getCount() + 1;
			if (position == 0)
				return headers.getView(sectionnum, convertView, parent);
			if (position < size)
				return adapter.getView(position - 1, convertView, parent);
			position -= size;
			sectionnum++;
		}
		return null;
	}

	class HeaderAdapter extends AbsListAdapter {

		private List<String> mHeaders = new ArrayList<String>();

		public HeaderAdapter(Context context) {
			super(context);
		}

		public void add(String header) {
			mHeaders.add(header);
		}

		@Override
		public int getCount() {
			return mHeaders.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is ignored and a header view is inflated on every call, so a recycled
			// row from a section adapter is never misused as a header.
			View view = LayoutInflater.from(mContext).inflate(R.layout.list_adapter_header, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_header_title);
			tv.setText(mHeaders.get(position));
			return view;
		}
	}
}
