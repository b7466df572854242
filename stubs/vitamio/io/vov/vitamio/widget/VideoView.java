/*
 * Stand-in for the Vitamio player library (io.vov.vitamio): the real one ships native decoders and is
 * served by no registry. Only the members the app calls are here; nothing is decoded or drawn.
 */
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

/**
 * Plays a source without decoding it. Setting a URI or segments prepares it on the main thread, calls
 * the prepared listener and starts; then one buffering round is reported (start, 100%, end). The
 * position follows the uptime clock while playing, and completion comes once it reaches the duration,
 * which counts SEGMENT_DURATION per segment (a plain URI is one segment).
 */
public class VideoView extends View {

	public static final long SEGMENT_DURATION = 60 * 1000;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final MediaPlayer mMediaPlayer;
	private MediaController mMediaController;
	private MediaPlayer.OnPreparedListener mOnPreparedListener;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnBufferingUpdateListener mOnBufferingUpdateListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;
	private int mBufferSize;
	private boolean mPrepared;
	private boolean mPlaying;
	private boolean mBuffering;
	private long mDuration;
	// 暂停时的位置；播放中为开始计时时的位置
	private long mPosition;
	private long mStartedAt;

	private final Runnable mPrepare = new Runnable() {
		@Override
		public void run() {
			mPrepared = true;
			mBuffering = false;
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared(mMediaPlayer);
			}
			start();
			mHandler.post(mBufferRound);
		}
	};

	private final Runnable mBufferRound = new Runnable() {
		@Override
		public void run() {
			mBuffering = true;
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
			}
			if (mOnBufferingUpdateListener != null) {
				mOnBufferingUpdateListener.onBufferingUpdate(mMediaPlayer, 100);
			}
			mBuffering = false;
			if (mOnInfoListener != null) {
				mOnInfoListener.onInfo(mMediaPlayer, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
			}
		}
	};

	private final Runnable mComplete = new Runnable() {
		@Override
		public void run() {
			mPlaying = false;
			mPosition = mDuration;
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mMediaPlayer);
			}
		}
	};

	public VideoView(Context context) {
		this(context, null);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMediaPlayer = new MediaPlayer(context);
	}

	public void setVideoURI(Uri uri) {
		open(new String[] { uri.toString() });
	}

	/**
	 * Plays the segments one after another; null clears the source. cacheDir is where the real
	 * player keeps what it buffers.
	 */
	public void setVideoSegments(String[] segments, String cacheDir) {
		if (segments == null) {
			stopPlayback();
		} else {
			open(segments);
		}
	}

	private void open(String[] segments) {
		stopPlayback();
		mDuration = segments.length * SEGMENT_DURATION;
		mBuffering = true;
		mHandler.post(mPrepare);
	}

	public void start() {
		if (!mPrepared || mPlaying) {
			return;
		}
		mPlaying = true;
		mStartedAt = SystemClock.uptimeMillis();
		mHandler.postDelayed(mComplete, mDuration - mPosition);
	}

	public void pause() {
		if (mPlaying) {
			mPosition = getCurrentPosition();
			mPlaying = false;
			mHandler.removeCallbacks(mComplete);
		}
	}

	public void stopPlayback() {
		mHandler.removeCallbacksAndMessages(null);
		mPrepared = false;
		mPlaying = false;
		mBuffering = false;
		mDuration = 0;
		mPosition = 0;
	}

	public void seekTo(long msec) {
		if (!mPrepared) {
			return;
		}
		boolean playing = mPlaying;
		pause();
		mPosition = Math.max(0, Math.min(msec, mDuration));
		if (playing) {
			start();
		}
	}

	public boolean isPlaying() {
		return mPlaying;
	}

	public boolean isBuffering() {
		return mBuffering;
	}

	public long getCurrentPosition() {
		if (!mPlaying) {
			return mPosition;
		}
		return Math.min(mDuration, mPosition + SystemClock.uptimeMillis() - mStartedAt);
	}

	/**
	 * -1 while no source is prepared.
	 */
	public long getDuration() {
		return mPrepared ? mDuration : -1;
	}

	public void setMediaController(MediaController controller) {
		// Only stored for onTouchEvent here; the real Vitamio view also hands itself to the
		// controller and anchors it so the controls drive playback.
		mMediaController = controller;
	}

	public void setBufferSize(int bufSize) {
		// Only stored here; the real Vitamio view passes the size on to its player's buffering.
		mBufferSize = bufSize;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
		mOnBufferingUpdateListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	/**
	 * A touch shows or hides the controller, as in the real player; the touch is not consumed, so the
	 * views around still get the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mPrepared && mMediaController != null) {
			if (mMediaController.isShowing()) {
				mMediaController.hide();
			} else {
				mMediaController.show();
			}
		}
		return false;
	}
}
