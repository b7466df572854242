/*
 * Feedback panel inflated from layer_correction, with one free-text field and five error
 * checkboxes. getInfoMsg folds the user's input into a single string, or returns null when nothing
 * was typed or checked.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvilor.android.vertical_ttfc.R;

/**
 * 意见反馈
 */
public class CorrectionErrorView extends LinearLayout {

	private EditText mInfoEt;
	private CheckBox mPlayErrorCb;
	private CheckBox mTitleErrorCb;
	private CheckBox mCurKeyErrorCb;
	private CheckBox mVideoErrorCb;
	private CheckBox mSeekbarErrorCb;

	public CorrectionErrorView(Context context) {
		super(context);
		init();
	}

	/**
	 * The layout is inflated into this view itself, so the findViewById lookups only work after
	 * the inflate call.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layer_correction, this);
		mInfoEt = (EditText) findViewById(R.id.et_other);
		mPlayErrorCb = (CheckBox) findViewById(R.id.cb_play_error);
		mTitleErrorCb = (CheckBox) findViewById(R.id.cb_title_error);
		mCurKeyErrorCb = (CheckBox) findViewById(R.id.cb_cur_key_error);
		mVideoErrorCb = (CheckBox) findViewById(R.id.cb_video_error);
		mSeekbarErrorCb = (CheckBox) findViewById(R.id.cb_seekbar_error);
	}

	public String getInfoMsg() {
		// Stays null unless the text field is non-empty or at least one box is checked.
		String info = null;
		if (!TextUtils.isEmpty(mInfoEt.getText()) || mPlayErrorCb.isChecked() || mTitleErrorCb.isChecked() || mCurKeyErrorCb.isChecked() 
				|| mVideoErrorCb.isChecked() || mSeekbarErrorCb.isChecked()) {
			StringBuilder sBuilder = new StringBuilder();
			// Entries are written as name,value pairs ending in a colon, and a checked box always
			// writes true. For example, text "slow" with the play and seekbar boxes checked gives
			// "other,slow:playerror,true:seekbarerror,true".
			if (!TextUtils.isEmpty(mInfoEt.getText())) {
				sBuilder.append("other,").append(mInfoEt.getText()).append(":");
			}
			if (mPlayErrorCb.isChecked()) {
				sBuilder.append("playerror,").append(mPlayErrorCb.isChecked()).append(":");
			}
			if (mTitleErrorCb.isChecked()) {
				sBuilder.append("titleerror,").append(mTitleErrorCb.isChecked()).append(":");
			}
			if (mCurKeyErrorCb.isChecked()) {
				sBuilder.append("keyerror,").append(mCurKeyErrorCb.isChecked()).append(":");
			}
			if (mVideoErrorCb.isChecked()) {
				sBuilder.append("videoerror,").append(mVideoErrorCb.isChecked()).append(":");
			}
			// This last entry adds no colon, so the string ends with a colon whenever this box is
			// unchecked. For example, text "slow" with only the play box checked gives
			// "other,slow:playerror,true:".
			if (mSeekbarErrorCb.isChecked()) {
				sBuilder.append("seekbarerror,").append(mSeekbarErrorCb.isChecked());
			}
			info = sBuilder.toString();
		}
		return info;
	}
}
