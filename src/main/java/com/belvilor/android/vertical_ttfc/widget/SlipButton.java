package com.belvilor.android.vertical_ttfc.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.android.vertical_ttfc.utils.DisplayUtil;

/**
 * 开关按钮：打开时轨道为绿色、滑块在右侧，关闭时轨道为灰色、滑块在左侧。
 * setChecked和点击都会回调OnChangedListener。
 */
public class SlipButton extends View {

	public interface OnChangedListener {
		void onChanged(View view, boolean checkState);
	}

	private static final int COLOR_ON = Color.rgb(0x4c, 0xc5, 0x52);
	private static final int COLOR_OFF = Color.rgb(0xcc, 0xcc, 0xcc);

	private boolean mChecked;
	private OnChangedListener mListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void setChecked(boolean checked) {
		mChecked = checked;
		invalidate();
		if (mListener != null) {
			mListener.onChanged(this, checked);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 默认大小50dp x 28dp
		setMeasuredDimension(resolveSize(DisplayUtil.dip2px(getContext(), 50), widthMeasureSpec),
				resolveSize(DisplayUtil.dip2px(getContext(), 28), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float radius = h / 2f;
		// 轨道
		mPaint.setColor(mChecked ? COLOR_ON : COLOR_OFF);
		mRect.set(0, 0, w, h);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		// 滑块
		mPaint.setColor(Color.WHITE);
		float knobRadius = radius - DisplayUtil.dip2px(getContext(), 2);
		float cx = mChecked ? w - radius : radius;
		canvas.drawCircle(cx, radius, knobRadius, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_UP:
			// Only a release inside the button toggles it.
			if (event.getX() >= 0 && event.getX() <= getWidth() && event.getY() >= 0 && event.getY() <= getHeight()) {
				setChecked(!mChecked);
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
