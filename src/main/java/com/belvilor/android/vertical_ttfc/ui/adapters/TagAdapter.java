package com.belvilor.android.vertical_ttfc.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.Channel;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.ui.activities.ChannelResultActivity;

/**
 * 视频所属频道的标签，点击进入该频道的视频列表
 */
public class TagAdapter extends AbsListAdapter<Channel> {

	public TagAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Channel channel = getList().get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_tag, null);
		}
		TextView tagTv = (TextView) convertView.findViewById(R.id.tv_tag);
		tagTv.setText(channel.name);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChannelResultActivity.invoke(mContext, channel.wid, channel.name);
			}
		});
		return convertView;
	}
}
