/*
 * Shows recommended-app rows, each with a name and an icon chosen from the RecomApp id. Rows are
 * recycled through a ViewHolder kept in the view's tag. The name comes from a fixed switch over
 * ids 0 to 7. The icon is a drawable resource whose name is built from the id and resolved at
 * runtime.
 */
package com.belvilor.android.vertical_ttfc.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.RecomApp;
import com.belvilor.android.vertical_ttfc.R;

public class LeftRecomAppAdapter extends AbsListAdapter<RecomApp> {

    public LeftRecomAppAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RecomApp recomApp = getList().get(position);
        ViewHolder holder;
        // The layout is inflated and both views are looked up only for a new row. A recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_left_app, null);
            holder.name = (TextView) convertView.findViewById(R.id.tv_ap_name);
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_app_img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only ids 0 through 7 set text. Any other id matches no case, so the TextView keeps what
        // it already held, which for a recycled row is the previous item's name.
        switch (recomApp.id) {
            case 0:
                holder.name.setText("英雄联盟");
                break;
            case 1:
                holder.name.setText("节奏大师");
                break;
            case 2:
                holder.name.setText("儿歌");
                break;
            case 3:
                holder.name.setText("健身");
                break;
            case 4:
                holder.name.setText("英语口语");
                break;
            case 5:
                holder.name.setText("内涵段子");
                break;
            case 6:
                holder.name.setText("美容美发");
                break;
            case 7:
                holder.name.setText("NBA");
                break;
        }

        // The drawable name is built from the id, so id 3 resolves to ic_left_recom_app_3 in this
        // app's package. getIdentifier returns 0 when no resource has that name.
        int resID = mContext.getResources().getIdentifier("drawable/ic_left_recom_app_" + recomApp.id, null, mContext.getPackageName());

        holder.icon.setImageResource(resID);

        return convertView;
    }

    /**
     * Holds the name and icon views of one inflated row.
     */
    class ViewHolder {
        TextView name;
        ImageView icon;
    }

}
