/*
 * Turns a list of AppInfo entries into list rows that show each app's icon and label. Each call
 * inflates list_item_apps and binds the item at the given position.
 */
package com.belvilor.android.vertical_ttfc.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.AppInfo;
import com.belvilor.android.vertical_ttfc.R;

public class AppsAdapter extends AbsListAdapter<AppInfo>{
	
	public AppsAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated on every call and convertView is not reused. As a result, no
		// holder or tag is needed, and no earlier row's state can carry over.
		View view  = LayoutInflater.from(mContext).inflate(R.layout.list_item_apps, null);
		
		ImageView appIcon = (ImageView) view.findViewById(R.id.img_icon);
		appIcon.setImageDrawable(mList.get(position).icon);
		
		TextView appName = (TextView) view.findViewById(R.id.tv_name);
		appName.setText(mList.get(position).label);
		
		return view;
	}
	
}
