/*
 * Renders a list of Video records into list_item_home rows. Recycled rows are reused through a
 * ViewHolder kept in each row's tag. Each bind fills the title, thumbnail, watch count, duration
 * and channel tags. It then looks up the video's wid in the status and favorite tables to choose
 * the favorite icon level. The download line, by contrast, is driven by the item's own
 * favdownload. Share and favorite taps are wired again on every bind, with "pfav" passed as the
 * source tag.
 */
package com.belvilor.android.vertical_ttfc.ui.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.components.LinearListView;
import com.belvilor.android.vertical_ttfc.components.OnFavoriteClick;
import com.belvilor.android.vertical_ttfc.components.SendSharer;

import io.vov.vitamio.utils.StringUtils;

public class FavoriteAdapter extends AbsListAdapter<Video> {

    public FavoriteAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The video is final so that the click listeners created further down can capture it.
        final Video video = getList().get(position);
        ViewHolder holder = null;
        // Views are inflated and looked up only when there is no recycled row. The holder is
        // stored with setTag and read back with getTag. This works only if every convertView
        // handed back was built by this method.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_home, null);
            holder = new ViewHolder();
            holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
            holder.videoIv = (ImageView) convertView.findViewById(R.id.video_list_thumbnail);
            holder.watchCountTv = (TextView) convertView.findViewById(R.id.tv_watch_count);
            holder.downloadedTv = (TextView) convertView.findViewById(R.id.video_status_downloaded);
            holder.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
            holder.favIv = (ImageView) convertView.findViewById(R.id.iv_small_fav);
            holder.favRl = (RelativeLayout) convertView.findViewById(R.id.rl_small_fav);
            holder.shareRl = (RelativeLayout) convertView.findViewById(R.id.rl_small_share);
            holder.tagsLlv = (LinearListView) convertView.findViewById(R.id.ll_tags);
            holder.tagsHsv = (HorizontalScrollView) convertView.findViewById(R.id.hsv_tags);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titleTv.setText(video.title);
        ImageUtil.loadVideoImg(video, holder.videoIv);
        // The count gets a 次 suffix, so a watchCount of 120 shows as "120次".
        holder.watchCountTv.setText(video.watchCount + "次");
        holder.durationTv.setText(StringUtils.generateTime(video.duration));
        // Both branches set the visibility because a recycled row may still show the previous
        // video's tags. A new TagAdapter is built on every bind. Its spacing is 5dp converted to
        // pixels for this screen.
        if (CommonUtil.isEmpty(video.channels)) {
            holder.tagsHsv.setVisibility(View.GONE);
        } else {
            holder.tagsLlv.setSpacing(ScreenUtil.dip2px(mContext, 5));
            holder.tagsHsv.setVisibility(View.VISIBLE);
            TagAdapter tagAdapter = new TagAdapter(mContext);
            tagAdapter.setList(video.channels);
            holder.tagsLlv.setAdapter(tagAdapter);
        }

        // Both lookups use the video's wid. statusVideo is its download status record and favVideo
        // its favorite record; either may be null.
        final Video statusVideo = VideoStatusTable.getInstance().getVideo(video.wid);

        final Video favVideo = FavoriteVideoTable.getInstance().getVideo(video.wid);

        /**
         * 是否保留与下载状态
         */
        if (favVideo == null) {//未保留
            // Levels are checked in order. For example, favdownload 1 with
            // statusVideo.downloadStatus 0 falls through to level 2. The same favdownload 1 with
            // downloadStatus 1 gives level 3.
            holder.favIv.setImageLevel(0);
        } else if (favVideo.favdownload == 0 || favVideo.favdownload == 2) {//保留未下载
            holder.favIv.setImageLevel(1);
        } else if (statusVideo != null && statusVideo.downloadStatus == 1) {//保留下载完成
            holder.favIv.setImageLevel(3);
        } else {
            holder.favIv.setImageLevel(2);//保留下载中
        }

        // The status text follows this list item's own favdownload, not favVideo's. With 1 and no
        // statusVideo record, or a size of 0 or less, it shows 下载中 on Wi-Fi and 待下载 otherwise. A positive
        // size shows 已保留 with the formatted size.
        Drawable drawable = null;
        if (video.favdownload == 1) {
            if (statusVideo == null || statusVideo.size <= 0) {
                holder.downloadedTv.setText(NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI ? "下载中" : "待下载");
                drawable = mContext.getResources().getDrawable(R.drawable.ic_cached_un_download);
            } else {
                holder.downloadedTv.setText("已保留");
                holder.downloadedTv.append(" | " + FileHelper.formatFileSize(statusVideo.size));
                drawable = mContext.getResources().getDrawable(R.drawable.ic_cached);
            }
        } else {
            holder.downloadedTv.setText("未保留");
            drawable = mContext.getResources().getDrawable(R.drawable.ic_un_cache);
        }

        // Every branch above assigns a drawable, so the left-hand compound drawable is always set.
        // Each one is sized to its intrinsic bounds.
        holder.downloadedTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        /**
         * 分享
         */
        holder.shareRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SendSharer.share(mContext, video, "pfav", "");
            }
        });

        /**
         * 喜欢
         */
        holder.favRl.setOnClickListener(new OnFavoriteClick(mContext, video, holder.favIv, "pfav", ""));


        return convertView;
    }

    /**
     * Caches the ten views found once per inflated row, so rebinding a recycled row skips
     * findViewById.
     */
    class ViewHolder {
        private TextView durationTv;
        private TextView downloadedTv;
        private TextView titleTv;
        private ImageView videoIv;
        private TextView watchCountTv;
        private ImageView favIv;
        private RelativeLayout shareRl;
        private RelativeLayout favRl;
        private LinearListView tagsLlv;
        private HorizontalScrollView tagsHsv;

    }

}
