/*
 * Stand-in for the Vitamio player library (io.vov.vitamio): the real one ships native decoders and is
 * served by no registry. Only the members the app calls are here.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The player's control layer, inflated from the layout with its children. Like the real one it finds
 * the file-name view by the resource name "mediacontroller_file_name" of the app.
 */
public class MediaController extends FrameLayout {

	private static final int DEFAULT_TIMEOUT = 3000;

	private boolean mShowing;
	private TextView mFileNameView;
	private String mTitle;
	private OnShownListener mShownListener;
	private OnHiddenListener mHiddenListener;

	private final Runnable mFadeOut = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	public MediaController(Context context) {
		super(context);
	}

	public MediaController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		int id = getResources().getIdentifier("mediacontroller_file_name", "id", getContext().getPackageName());
		if (id != 0 && findViewById(id) instanceof TextView) {
			mFileNameView = (TextView) findViewById(id);
			mFileNameView.setText(mTitle);
		}
	}

	public void setFileName(String name) {
		mTitle = name;
		if (mFileNameView != null) {
			mFileNameView.setText(name);
		}
	}

	public boolean isShowing() {
		return mShowing;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * Shows the layer and hides it again after timeout ms; 0 keeps it until hide().
	 */
	public void show(int timeout) {
		// Only the visibility and listeners change here; the real Vitamio controller also
		// refreshes its seek bar, time labels and pause button while shown.
		if (!mShowing) {
			setVisibility(VISIBLE);
			mShowing = true;
			if (mShownListener != null) {
				mShownListener.onShown();
			}
		}
		removeCallbacks(mFadeOut);
		if (timeout != 0) {
			postDelayed(mFadeOut, timeout);
		}
	}

	public void hide() {
		removeCallbacks(mFadeOut);
		if (mShowing) {
			setVisibility(GONE);
			mShowing = false;
			if (mHiddenListener != null) {
				mHiddenListener.onHidden();
			}
		}
	}

	public void setOnShownListener(OnShownListener l) {
		mShownListener = l;
	}

	public void setOnHiddenListener(OnHiddenListener l) {
		mHiddenListener = l;
	}

	public interface OnShownListener {
		void onShown();
	}

	public interface OnHiddenListener {
		void onHidden();
	}
}
