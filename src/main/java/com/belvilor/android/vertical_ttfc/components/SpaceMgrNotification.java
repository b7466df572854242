/*
 * Header view that shows a space-management tip for four seconds, plus a progress bar for how much
 * of the zero-traffic video quota the videos directory uses. Tapping the tip while on the Home tab
 * switches MainActivity to the 0M tab.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.domain.tables.Preferences;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;

import java.io.File;

public class SpaceMgrNotification extends LinearLayout implements View.OnClickListener {
	private static final int HIDE_LOAD_TIP = 100; //隐藏Tip

	private TextView mSpaceMgrTv;
	private ProgressBar mSpacePb;
	private MainActivity mActivity;
	
	public SpaceMgrNotification(Context context) {
		super(context);
		initView(context);
	}
	
	/**
	 * Only this inflation constructor registers the tip's click listener; the context must be a
	 * MainActivity because initView casts it.
	 */
	public SpaceMgrNotification(Context context,  AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		registListener();
	}
	
	private void initView(Context context) {
		mActivity = (MainActivity) context;
		LayoutInflater.from(getContext()).inflate(R.layout.layer_space_mgr_notification, this);
		mSpacePb = (ProgressBar) findViewById(R.id.pb_space);
		mSpaceMgrTv = (TextView) findViewById(R.id.tv_header_tip);
	}
	
	private void registListener(){
		mSpaceMgrTv.setOnClickListener(this);
	}
		
	/**
	 * 设置空间管理通知信息
	 */
	public void setSpaceMgrTip(String message){
		mSpaceMgrTv.setVisibility(View.GONE);
		// Clearing any pending hide first keeps an older timer from hiding a newly set tip early;
		// a null or empty message leaves the tip hidden.
		mHeaderMsgHandler.removeMessages(HIDE_LOAD_TIP);
		if(!StringUtil.isNull(message)) {
			mSpaceMgrTv.setText(message);
			mSpaceMgrTv.setVisibility(View.VISIBLE);
			mHeaderMsgHandler.sendEmptyMessageDelayed(HIDE_LOAD_TIP, 4000);
		}
	}
		
	/**
	 * 显示进度
	 */
	public void showProgress() {
		//计算0流量占用空间大小
		String zeromLen = Preferences.getInstance().get("zerom_disk_count");
		// The quota is the stored "zerom_disk_count" if set. Otherwise it is the smaller of half
		// the available disk and DEFAULT_ZEROM_SPACE.
		long zeromQuota = TextUtils.isEmpty(zeromLen) ? Math.min(FileHelper.getAvailableDiskCount() / 2,  Config.DEFAULT_ZEROM_SPACE) : Long.parseLong(zeromLen);
		// A zero quota is raised to 1 so the division below cannot divide by zero.
		if (zeromQuota == 0L) zeromQuota = 1L;
		//0流量视频使用了空间大小
		long useZeromLen = FileHelper.getDirSize(new File(FileHelper.getVideosDir()));
		// Percent of quota used, e.g. 250 used of 1000 gives 25; it can exceed 100, and the bar
		// gets at least 1 so it never looks empty.
		int percent = (int) (useZeromLen * 100 / zeromQuota);
		mSpacePb.setProgress(Math.max(percent, 1));
	}
	
	@Override
	public void onClick(View v) {
		if (v == mSpaceMgrTv) {
			 // A tap acts only on the Home tab.
			 if(mActivity.getCurrentTab() == MainActivity.TAB_HOME) {
				 mActivity.switchMenu(MainActivity.TAB_0M);
			 }
		}
	}
	
	/**
	 * The no-argument Handler runs on the looper of the thread that builds this view, so the
	 * delayed hide touches the TextView on that thread.
	 */
	private Handler mHeaderMsgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HIDE_LOAD_TIP:
				mSpaceMgrTv.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
}
