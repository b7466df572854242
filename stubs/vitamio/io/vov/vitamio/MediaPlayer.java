/*
 * Stand-in for the Vitamio player library (io.vov.vitamio): the real one ships native decoders and is
 * served by no registry. Only the members the app calls are here; nothing is decoded.
 */
package io.vov.vitamio;

import android.content.Context;

public class MediaPlayer {

	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;

	private float mSpeed = 1.0f;

	public MediaPlayer(Context ctx) {
	}

	public void setPlaybackSpeed(float speed) {
		// Only stored here; the real Vitamio player changes its playback rate.
		mSpeed = speed;
	}

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingUpdate(MediaPlayer mp, int percent);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}
}
