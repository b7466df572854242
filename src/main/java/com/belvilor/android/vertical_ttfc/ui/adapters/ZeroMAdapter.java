/*
 * Builds each row of a video list and reuses rows through a ViewHolder kept in the view's tag. For
 * each video it fills the title, thumbnail, watch count, duration and a tag strip. It then looks
 * the video's id up in three local tables: history sets the title colour, while favorites and
 * download status together set the favorite icon level and the download label. The share and
 * favorite buttons get new listeners bound to the row's current video on every bind, so a reused
 * row acts on the video it now shows. Both listeners pass "pzerom" as their source tag.
 */
package com.belvilor.android.vertical_ttfc.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.HistoryVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.components.LinearListView;
import com.belvilor.android.vertical_ttfc.components.OnFavoriteClick;
import com.belvilor.android.vertical_ttfc.components.SendSharer;

import io.vov.vitamio.utils.StringUtils;

public class ZeroMAdapter extends AbsListAdapter<Video> {

	public ZeroMAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The position indexes getList directly; it is not offset by any header.
		final Video video = getList().get(position);
		ViewHolder holder;
		// A new row is inflated and its child lookups are cached once. A reused row takes the
		// holder back from its tag.
		if(null == convertView){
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
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.titleTv.setText(video.title);
		ImageUtil.loadVideoImg(video, holder.videoIv);
		holder.watchCountTv.setText(video.watchCount + "次");
		holder.durationTv.setText(StringUtils.generateTime(video.duration));
		// An empty channel list hides the strip. Otherwise a new TagAdapter is built on every
		// bind.
		if(CommonUtil.isEmpty(video.channels)){
			holder.tagsHsv.setVisibility(View.GONE);
		}else{
			holder.tagsLlv.setSpacing(ScreenUtil.dip2px(mContext, 5));
			holder.tagsHsv.setVisibility(View.VISIBLE);
			TagAdapter tagAdapter = new TagAdapter(mContext);
			tagAdapter.setList(video.channels);
			holder.tagsLlv.setAdapter(tagAdapter);
		}
		
		//已播放不同样式
		if(HistoryVideoTable.getInstance().getVideo(video.wid) == null){
			// Any history entry greys the title; with no entry it stays black. Both branches set
			// the colour, so a reused row never keeps the previous one.
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.black));
		}else{
			holder.titleTv.setTextColor(mContext.getResources().getColor(R.color.gray_ccc));
		}

		//收藏信息
		Video statusVideo = VideoStatusTable.getInstance().getVideo(video.wid);
		// A favdownload of 0 or 1 gives level 1 whatever the download state. Any other value gives
		// level 3 when downloadStatus is 1, and level 2 otherwise.
		Video favVideo = FavoriteVideoTable.getInstance().getVideo(video.wid);
		if(favVideo == null) {//未收藏
			holder.favIv.setImageLevel(0);
		}else if(favVideo.favdownload == 0 ||  
				favVideo.favdownload == 1){//已收藏+缓存（未下载）
			holder.favIv.setImageLevel(1);	
		}else{//已收藏（未缓存）
			if(statusVideo != null && statusVideo.downloadStatus == 1) {//已收藏+未缓存（已下载）
				holder.favIv.setImageLevel(3);
			}else{//已收藏+未缓存+（未下载）
				holder.favIv.setImageLevel(2);
			}
		}
		
		// Uses the same downloadStatus == 1 test as the icon. A size suffix such as " | " plus the
		// formatted size is added only when the size is positive.
		if(statusVideo != null && statusVideo.downloadStatus == 1) {
			holder.downloadedTv.setText("已下载");
			if(statusVideo.size > 0){
				holder.downloadedTv.append(" | " + FileHelper.formatFileSize(statusVideo.size));
			}
			// Text and icon are set in both branches, so a recycled row never shows the previous
			// video's download state.
			holder.downloadedTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_cached), null, null, null);
		}else{
			holder.downloadedTv.setText("未下载");
			holder.downloadedTv.setCompoundDrawablesWithIntrinsicBounds(mContext.getResources().getDrawable(R.drawable.ic_un_cache), null, null, null);
		}
		

		//分享
		holder.shareRl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// video is the final local captured for this bind, so sharing targets the row's
				// current video.
				SendSharer.share(mContext, video, "pzerom", "");
			}
		});

		//收藏
		holder.favRl.setOnClickListener(new OnFavoriteClick(mContext, video, holder.favIv, "pzerom", ""));
		return convertView;
	}

	/**
	 * Caches child views looked up once at inflation, to avoid repeated findViewById calls on
	 * reuse.
	 */
	class ViewHolder {
		private TextView titleTv;
		private ImageView videoIv;
		private TextView durationTv;
		private TextView watchCountTv;
		private RelativeLayout favRl;
		private RelativeLayout shareRl;
		private ImageView favIv;
		private LinearListView tagsLlv;
		private HorizontalScrollView tagsHsv;
		private TextView downloadedTv;
	}
}
