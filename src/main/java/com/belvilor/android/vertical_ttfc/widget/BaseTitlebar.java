/*
 * A title bar view that inflates a shared layout with a left slot, a centre title and a right
 * slot, where each slot can show an icon, text, or both. Callers set its content through
 * setTitleBar or setButtonTypeAndInfo, which first reset every slot to hidden and unclickable and
 * then show only what was passed. A single listener set by registOnClickListener serves both slots
 * and the title.
 */
package com.belvilor.android.vertical_ttfc.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_ttfc.R;

public class BaseTitlebar extends RelativeLayout{

	public ImageView leftIv;
	public TextView leftInfo;
	public TextView midInfo;
	public ImageView rightIv;
	public TextView rightInfo;
	public RelativeLayout leftRl;
	public RelativeLayout rightRl;

	public BaseTitlebar(Context context) {
		super(context);
		initView();
	}

	public BaseTitlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	/**
	 * Inflates with this view as root and attaches the result, so the children of layer_title_bar
	 * sit directly under this RelativeLayout and can be found by id.
	 */
	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layer_title_bar, this);
		leftIv = (ImageView) findViewById(R.id.title_left_iv);
		rightIv = (ImageView) findViewById(R.id.title_right_iv);
		midInfo = (TextView) findViewById(R.id.titleText);
		leftInfo = (TextView) findViewById(R.id.title_left_tv);
		rightInfo = (TextView) findViewById(R.id.title_right_tv);
		leftRl = (RelativeLayout) findViewById(R.id.title_left_rl);
		rightRl = (RelativeLayout) findViewById(R.id.title_right_rl);
	}

	public void setTitleBar(int left, String mid, int right) {
		setButtonTypeAndInfo(left, mid, right);
	}
	
	public void setTitleBar(int left, String mid, int right, String leftInfo, String rightInfo) {
		setButtonTypeAndInfo(left, mid, right, leftInfo, rightInfo);
	}

	/**
	 * Runs the three-argument reset first, so text only adds to it; null or empty text leaves that
	 * side's text hidden, and a side becomes clickable if it has either an icon or text.
	 */
	public void setButtonTypeAndInfo(int left, String mid, int right, String leftInfo, String rightInfo) {
		setButtonTypeAndInfo(left, mid, right);
		if(!TextUtils.isEmpty(leftInfo)) {
			this.leftInfo.setText(leftInfo);
			this.leftInfo.setVisibility(View.VISIBLE);
			leftRl.setClickable(true);
		}
		if(!TextUtils.isEmpty(rightInfo)) {
			this.rightInfo.setText(rightInfo);
			this.rightInfo.setVisibility(View.VISIBLE);
			rightRl.setClickable(true);
		}
	}
	
	/**
	 * Every call starts from a clean state, so icons or text from an earlier call never stay
	 * visible; the title is always made visible by setTitle, even when mid is null.
	 */
	public void setButtonTypeAndInfo(int left, String mid, int right) {
		leftIv.setVisibility(View.GONE);
		rightIv.setVisibility(View.GONE);
		
		midInfo.setVisibility(View.GONE);
		leftInfo.setVisibility(View.GONE);
		rightInfo.setVisibility(View.GONE);
		leftRl.setClickable(false);
		rightRl.setClickable(false);
		
		setTitle(mid);
		
		// -1 means no icon, and any other value is used as a drawable resource id; for example,
		// (R.drawable.x, "Home", -1) shows only a clickable left icon.
		if(left != -1) {
			leftIv.setImageDrawable(getResources().getDrawable(left));
			leftIv.setVisibility(View.VISIBLE);
			leftRl.setClickable(true);
		}

		if(right != -1) {
			rightIv.setImageDrawable(getResources().getDrawable(right));
			rightIv.setVisibility(View.VISIBLE);
			rightRl.setClickable(true);
		}
	}

	public void setTitle(String info) {
		midInfo.setVisibility(View.VISIBLE);
		// The SPANNABLE buffer type lets callers cast getText() to Spannable and add styling spans
		// later.
		midInfo.setText(info, TextView.BufferType.SPANNABLE);
	}

	/**
	 * One listener receives clicks from both slots and the title, so it must tell them apart by
	 * the view passed to onClick, for example by comparing it with getLeftRl(). Setting a listener
	 * makes a view clickable, so calling this after a reset makes the slots clickable again even
	 * where they show nothing.
	 */
	public void registOnClickListener(View.OnClickListener onClickListener) {
		leftRl.setOnClickListener(onClickListener);
		rightRl.setOnClickListener(onClickListener);
		midInfo.setOnClickListener(onClickListener);
	}

	public TextView getTvInfo() {
		return midInfo;
	}

	public RelativeLayout getLeftRl() {
		return leftRl;
	}

	public RelativeLayout getRightRl() {
		return rightRl;
	}
}
