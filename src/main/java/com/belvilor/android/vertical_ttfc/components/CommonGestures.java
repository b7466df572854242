package com.belvilor.android.vertical_ttfc.components;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 播放区域的手势识别。竖直滑动按起点所在的屏幕区域分为左(左三分之一)、中、右(右三分之一)，
 * 左右两侧报告自手势开始以来移动的距离占屏幕高度的比例(向上为正)；水平滑动报告每一步移动的
 * 距离占屏幕宽度的比例(向右为正)。一次手势的类型由第一次滑动的方向决定。
 */
public class CommonGestures {

	/** onScale的curMode **/
	public static final int SCALE_STATE_BEGIN = 0;
	public static final int SCALE_STATE_SCALEING = 1;
	public static final int SCALE_STATE_END = 2;

	private static final int GESTURE_NONE = 0;
	private static final int GESTURE_LEFT = 1;
	private static final int GESTURE_RIGHT = 2;
	private static final int GESTURE_MID = 3;
	private static final int GESTURE_HORIZONTAL = 4;

	private Activity mContext;
	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;
	private TouchListener mListener;
	private int mGestureType = GESTURE_NONE;

	public CommonGestures(Activity context) {
		mContext = context;
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	public void setTouchListener(TouchListener listener) {
		mListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		if (mListener == null) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		// Two-finger scaling is not also reported as a slide.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mGestureType = GESTURE_NONE;
			mListener.onGestureEnd();
		}
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			mGestureType = GESTURE_NONE;
			mListener.onGestureBegin();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (e1 == null || e2 == null) {
				return false;
			}
			DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
			int width = dm.widthPixels;
			int height = dm.heightPixels;
			if (mGestureType == GESTURE_NONE) {
				if (Math.abs(e2.getX() - e1.getX()) > Math.abs(e2.getY() - e1.getY())) {
					mGestureType = GESTURE_HORIZONTAL;
				} else if (e1.getX() < width / 3f) {
					mGestureType = GESTURE_LEFT;
				} else if (e1.getX() > width * 2 / 3f) {
					mGestureType = GESTURE_RIGHT;
				} else {
					mGestureType = GESTURE_MID;
					mListener.onMidVertical();
				}
			}
			switch (mGestureType) {
			case GESTURE_LEFT:
				mListener.onLeftSlide((e1.getY() - e2.getY()) / height);
				break;
			case GESTURE_RIGHT:
				mListener.onRightSlide((e1.getY() - e2.getY()) / height);
				break;
			case GESTURE_HORIZONTAL:
				mListener.onHorizontalSlide(-distanceX / width, distanceX < 0);
				break;
			}
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			mListener.onSingleTap();
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			mListener.onDoubleTap();
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			mListener.onLongPress();
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			mListener.onScale(detector.getScaleFactor(), SCALE_STATE_BEGIN);
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			mListener.onScale(detector.getScaleFactor(), SCALE_STATE_SCALEING);
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {
			mListener.onScale(detector.getScaleFactor(), SCALE_STATE_END);
		}
	}

	public interface TouchListener {
		/** 手势开始(按下) **/
		void onGestureBegin();

		/** 手势结束(抬起或取消) **/
		void onGestureEnd();

		/** 左侧竖直滑动，percent为移动距离占屏幕高度的比例，向上为正 **/
		void onLeftSlide(float percent);

		/** 右侧竖直滑动，percent为移动距离占屏幕高度的比例，向上为正 **/
		void onRightSlide(float percent);

		/** 水平滑动，percent为本次移动距离占屏幕宽度的比例，isPosDirection表示向右 **/
		void onHorizontalSlide(float percent, boolean isPosDirection);

		/** 中间区域竖直滑动，每次手势回调一次 **/
		void onMidVertical();

		void onSingleTap();

		void onDoubleTap();

		void onLongPress();

		void onScale(float scaleFactor, int curMode);
	}
}
