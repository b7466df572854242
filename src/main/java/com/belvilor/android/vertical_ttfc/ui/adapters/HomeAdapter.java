/*
 * Renders the home feed's Video list into list_item_home rows, reusing recycled rows through a
 * tagged ViewHolder. Two pieces of current-channel state are set by callers through the setters.
 * The channel name removes the matching tag from each row's tag strip. The channel wid is passed
 * to the share and favorite actions. On each bind, the title turns gray when the wid has a history
 * record. The favorite icon and download line come from the status and favorite tables, looked up
 * by wid.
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

import com.belvilor.android.framework.domain.entity.Channel;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.HistoryVideoTable;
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

import java.util.ArrayList;
import java.util.List;

public class HomeAdapter extends AbsListAdapter<Video> {

    /**
     * Starts as an empty string, so the share and favorite actions receive "" until
     * setCurChannelWid is called.
     */
    private String mCurChannelWid = "";
    /**
     * Starts as null. While it is null, showChannels removes only channels whose name is null.
     */
    private String mCurChannelName;
    /**
     * Returns null when the video has no channel list. Otherwise it returns a new list without
     * channels whose name is null or equals mCurChannelName. For example, channels named A and B
     * with the current name A yield just B.
     */
    private List<Channel> showChannels(final Video v) {
        List<Channel> showList = null;
        if (v.channels != null) {
            showList = new ArrayList<Channel>(v.channels.size());
            for(Channel c : v.channels){
                //不显示重复标签
                if(c.name!=null && !c.name.equals(mCurChannelName)){
                    showList.add(c);
                }
            }
        }
        return showList;
    }

    public HomeAdapter(Context context) {
        super(context);
    }

    /**
     * Takes effect on the next getView. Rows that are already bound keep the tags they were built
     * with.
     */
    public void setCurChannelName(String curChannelName) {
        mCurChannelName = curChannelName;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Final so the anonymous share listener can capture the video.
        final Video video = getList().get(position);
        // Inflation and view lookup happen only for a new row. A recycled row gets its holder back
        // from the tag.
        ViewHolder holder = null;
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
        holder.watchCountTv.setText(video.watchCount + "次");
        holder.durationTv.setText(StringUtils.generateTime(video.duration));

        // The tag strip uses the filtered list. If filtering leaves nothing, or returns null, the
        // strip is hidden. Because of this, a video tagged only with the current channel shows no
        // tags.
        List<Channel> channels = showChannels(video);
        if (CommonUtil.isEmpty(channels)){
            holder.tagsHsv.setVisibility(View.GONE);
        }else {
            holder.tagsLlv.setSpacing(ScreenUtil.dip2px(mContext, 5));
            holder.tagsHsv.setVisibility(View.VISIBLE);
            TagAdapter tagAdapter = new TagAdapter(mContext);
            tagAdapter.setList(channels);
            holder.tagsLlv.setAdapter(tagAdapter);
        }

        /**
         * 是否已看过
         */
        if (HistoryVideoTable.getInstance().getVideo(video.wid) == null) {
            // Black means there is no history record for this wid, and gray_ccc means one exists.
            // Both branches set the color because a recycled row keeps its last color.
            holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.black));
        } else {
            holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.gray_ccc));
        }

        // statusVideo is the download status record and favVideo the favorite record for this wid;
        // either may be null.
        final Video statusVideo = VideoStatusTable.getInstance().getVideo(video.wid);

        final Video favVideo = FavoriteVideoTable.getInstance().getVideo(video.wid);

        /**
         * 是否保留与下载状态
         */
        if (favVideo == null) {//未保留
            // Level 0 means no favorite record and level 1 means favdownload 0 or 2. Level 3 needs
            // a finished download, and level 2 covers the rest.
            holder.favIv.setImageLevel(0);
        } else if (favVideo.favdownload == 0 || favVideo.favdownload == 2) {//保留未下载
            holder.favIv.setImageLevel(1);
        } else if (statusVideo != null && statusVideo.downloadStatus == 1) {//保留下载完成
            holder.favIv.setImageLevel(3);
        } else {
            holder.favIv.setImageLevel(2);//保留下载中
        }

        // A completed download wins over favorite state. A favorite with favdownload 1 shows 下载中
        // on Wi-Fi, else 待下载. Anything else shows 未下载.
        Drawable drawable = null;
        if (statusVideo != null && statusVideo.downloadStatus == 1) {
            // "已下载" gets " | " plus the formatted size only when size is positive. With size 0,
            // the bare label is shown.
            holder.downloadedTv.setText("已下载");
            if (statusVideo.size > 0) {
                holder.downloadedTv.append(" | " + FileHelper.formatFileSize(statusVideo.size));
            }
            drawable = mContext.getResources().getDrawable(R.drawable.ic_cached);
        } else if (favVideo != null && favVideo.favdownload == 1) {
            // The network type is read once per bind, so this text stays until the row is bound
            // again.
            holder.downloadedTv.setText(NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI ? "下载中" : "待下载");
            drawable = mContext.getResources().getDrawable(R.drawable.ic_cached_un_download);
        } else {
            holder.downloadedTv.setText("未下载");
            drawable = mContext.getResources().getDrawable(R.drawable.ic_un_cache);
        }

        // Every branch sets a drawable, placed on the left at its intrinsic size.
        holder.downloadedTv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);

        /**
         * 分享
         */
        holder.shareRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mCurChannelWid is read when the row is tapped, not when it is bound. A later
                // setCurChannelWid call therefore changes what rows that are already shown pass to
                // share.
                SendSharer.share(mContext, video, "phome", mCurChannelWid);
            }
        });

        /**
         * 喜欢
         */
        holder.favRl.setOnClickListener(new OnFavoriteClick(mContext, video, holder.favIv, "phome", mCurChannelWid));

        return convertView;
    }

    /**
     * Caches the ten views of one inflated row so that rebinding skips findViewById.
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

    /**
     * Affects taps on share at once, but affects favorite taps only on rows bound after this call.
     */
    public void setCurChannelWid(String curChannelWid) {
        this.mCurChannelWid = curChannelWid;
    }
}
