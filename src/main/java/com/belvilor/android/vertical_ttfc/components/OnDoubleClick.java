/*
 * Turns two touch-downs within 700 ms into one onDoubleClick call, and consumes every touch event
 * on the view.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.view.MotionEvent;
import android.view.View;

/**
 * 双击事件
 */
public abstract class OnDoubleClick implements View.OnTouchListener {

	//记录上一次的点击事件
	private long beforeClickTime = 0;

	/**
	 * 当发生双击事件时调用
	 */
	private void performDoubleClick() {
		onDoubleClick();
		// Clearing the time makes a third quick tap start a new pair instead of firing again.
		beforeClickTime = 0;
	}

	public abstract void onDoubleClick();

	/**
	 * 当执行按下时判断与上次按下的时间间隔
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			//当执行点击事件的时间间隔
			long interval = System.currentTimeMillis() - beforeClickTime;

			if (interval < 700) {
				//执行双击
				performDoubleClick();
			}else {
				//重新记录本次点击时间
				beforeClickTime = System.currentTimeMillis();
			}
		}

		return true;
	}
}
