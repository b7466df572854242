/*
 * Collects feedback text and contact details and posts them, with product tag, platform, client
 * info and app version, to a feedback endpoint. performRightClick validates the input first. Both
 * fields must be non-blank after trimming, and the contact must look like an email, QQ number or
 * phone number; each failure shows a toast and returns. isSending is set before the post and
 * cleared in the callback, which blocks repeat sends in between. On resume the fragment shows the
 * keyboard for the content field and sets a tip summarising downloaded videos.
 */
package com.belvilor.android.vertical_ttfc.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.WaquApplication;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;

import io.vov.vitamio.utils.StringUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class FeedbackFragment extends MainPageFragment {

	private View mContainerView;
	private EditText mContentEdit;
	private EditText mContactEdit;
	private boolean isSending;

	
	public static void invoke(Activity activity) {
		((MainActivity)activity).addFragment(FeedbackFragment.class, null);
	}

	private void initView() {
		mContentEdit = (EditText) mContainerView.findViewById(R.id.feed_back_content);
		mContactEdit = (EditText) mContainerView.findViewById(R.id.feed_back_contact);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mContainerView = inflater.inflate(R.layout.layer_feedback, null);
		initView();
		return mContainerView;
	}
	
	public void performRightClick(){
		// One feedback at a time: a tap while it is being sent does nothing.
		if (isSending) {
			return;
		}
		// Trimming makes whitespace-only input count as empty.
		String content = mContentEdit.getText().toString().trim();
		String contact = mContactEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			CommonUtil.showToast(mActivity, R.string.content_can_not_empty, Toast.LENGTH_SHORT);
			return;
		}
		if (TextUtils.isEmpty(contact)) {
			CommonUtil.showToast(mActivity, R.string.contact_can_not_empty, Toast.LENGTH_SHORT);
			return;
		}
		// A match on any one of the three formats is enough.
		if (!CommonUtil.isEmail(contact) && !CommonUtil.isQQ(contact) && !CommonUtil.isTel(contact)) {
			CommonUtil.showToast(mActivity, R.string.contact_bad_format, Toast.LENGTH_SHORT);
			return;
		}
		// Set only after validation passes, so rejected input never blocks a later send.
		isSending = true;
		CommonUtil.showToast(mActivity, "发送中...", Toast.LENGTH_SHORT);
		HttpRequester request = new HttpRequester();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("product", Config.CLIENT_TAG);
		params.put("contact", contact);
		params.put("content", content);
		params.put("platform", "android");
		params.put("clientInfo", Analytics.getInstance().getClientInfo().getClientInfo());
		params.put("version", WaquApplication.getInstance().getVersionName());
		request.setParams(params);
		ServiceManager.getNetworkService().post("http://stat.vendor.example/m/feedback", new RequestListener() {
			
			@Override
			public void onComplete(int rspStatusCode, String rspDataSource) {
				// Cleared as soon as a response arrives, whatever the outcome, so the user can
				// send again.
				isSending = false;
				LogUtil.d("------- " + rspStatusCode + " ------ " + rspDataSource);
				// Success needs both HTTP 200 and a JSON body whose status is 0. A body that fails
				// to parse leaves res at -1, so a 200 with a bad or nonzero status clears nothing
				// and shows no toast.
				if (rspStatusCode == 200) {
					int res = -1;
					try {
						JSONObject obj = new JSONObject(rspDataSource);
						res = obj.getInt("status");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (res == 0) {
						// Fields are cleared only after a confirmed success, so failed text stays
						// for a retry.
						mContactEdit.setText("");
						mContentEdit.setText("");
						CommonUtil.showToast(mActivity, "发送成功!", Toast.LENGTH_SHORT);
					}
				}else{
					// Any non-200 code is reported as a network problem.
					CommonUtil.showToast(mActivity, "发送失败，请检查您的网络设置", Toast.LENGTH_SHORT);
				}
				isSending = false;
			}
		}, request);
	}
	
	@Override
	public void onFragmentResume(boolean refresh) {
		showSpaceMgrTip();
		// Uses mContentEdit from onCreateView, so onCreateView must run before this hook.
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(mContentEdit, 0);
	}
	
	/**
	 * 设置空间管理tips
	 */
	private void showSpaceMgrTip() {
		StringBuilder sb = new StringBuilder();
		// The tip is built from the prepared-download table, not from this fragment's input.
		List<Video> videos = PrepDownloadVideoTable.getInstance().getDownloadedList();
		// With nothing downloaded, the text appears only on Wi-Fi. Otherwise the tip
		// is set to an empty string.
		if (CommonUtil.isEmpty(videos)) {
			sb.append(NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI ? "正在准备0流量视频" : "");
		}else {
			// Adds durations and skips zeros. Example: two videos with durations 60000 and 0 give
			// "2 videos" with a viewable time built from 60000. The time part appears only when
			// the total is positive.
			long durationCount = 0;
			for (Video video : videos) {
				if (video.duration != 0) {
					durationCount += video.duration;
				}
			}
			sb.append("已0流量下载").append(videos.size()).append("个视频");
			if (durationCount > 0) {
				sb.append(",可观看").append(StringUtils.generateTime(durationCount));
			}
		}
		
		mActivity.setSpaceMgrTip(sb.toString());
	}
	

}
