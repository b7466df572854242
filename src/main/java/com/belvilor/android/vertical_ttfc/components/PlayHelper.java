/*
 * Coordinates a PlayFragment placed inside a MediaControllerWrap's play view. It shows the wrapper
 * with a slide-in animation when videos start, slides it out and hides it when playback stops, and
 * forwards seek, pause and resume to the fragment. init commits a fragment transaction into
 * fl_playview, so that container must be in the activity's layout, and it links both the fragment
 * and the wrapper back to this helper. The slide-out listener keeps an animating flag, so back
 * handling and dispatchable treat a closing player as already gone. A registered OnPlayListener is
 * told of each start and stop.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.ui.fragment.PlayFragment;

import io.vov.vitamio.widget.VideoView;

import java.util.List;

public class PlayHelper {
	
	/**
	 * Attached only to the slide-out animation, so isAnimating is true just while the player
	 * closes; its end hides both the play view and the wrapper.
	 */
	public class PlayAnimListener implements Animation.AnimationListener{
		public boolean isAnimating;
		@Override
		public void onAnimationStart(Animation animation) {
			isAnimating = true;
		}
		@Override
		public void onAnimationRepeat(Animation animation) {}
		@Override
		public void onAnimationEnd(Animation animation) {
			isAnimating = false;
			mMcWrap.getPlayView().setVisibility(View.GONE);
			mMcWrap.setVisibility(View.GONE);
		}
	}
	
	public interface OnPlayListener {
		public void onStartPlay();

		public void onPlayEnd();
	}
	private String mRefer = "";
	private String mChannelWid = "";
	private PlayFragment mPlayFragment;
	private MediaControllerWrap mMcWrap;
	
	private PlayAnimListener mStopPlayAnim;
	private Animation mAnimSlideInTop;
	private Animation mAnimSlideOutTop;
	
	private OnPlayListener mPlayListener;

	private FragmentActivity mContext;
	
	public PlayHelper(MediaControllerWrap mcwrap, FragmentActivity context) {
		mMcWrap = mcwrap;
		mContext = context;
		
		init();
	}

	public void setPlayListener(OnPlayListener playListener) {
		mPlayListener = playListener;
	}

	private void init() {
		mPlayFragment = (PlayFragment) Fragment.instantiate(mContext, PlayFragment.class.getName());

		FragmentTransaction fragmentTransaction = mContext
				.getSupportFragmentManager().beginTransaction();
		fragmentTransaction.replace(R.id.fl_playview, mPlayFragment);
		fragmentTransaction.commit();

		// The wrapper stays hidden until playVideos first slides it in.
		mMcWrap.setVisibility(View.GONE);
		mPlayFragment.setPlayHelper(this);
		mMcWrap.setPlayHelper(this);
		
		initAnima();
	}

	public int getPlayMode() {
		return mPlayFragment.getPlayMode();
	}
	
	private void initAnima(){
		mStopPlayAnim = new PlayAnimListener();
		
		mAnimSlideInTop = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top);
		mAnimSlideOutTop = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top);
		
		mAnimSlideOutTop.setAnimationListener(mStopPlayAnim);
	}
	
	public MediaControllerWrap getPlayWrap(){
		return mMcWrap;
	}
	
	public FrameLayout getPlayView() {
		return mMcWrap.getPlayView();
	}

	public void seekToPos(long pos) {
		mPlayFragment.seekToPos(pos);
	}
	
	public VideoView getPlayVideoView(){
		return mPlayFragment.getPlayVideoView();
	}

	public void playVideos(List<Video> videos, int pos) {
		// Slides in when hidden or sliding out; playing again while shown just replaces the
		// content. The slide-in replaces a slide-out, whose end then never comes.
		if(mMcWrap.getVisibility() != View.VISIBLE || mMcWrap.getAnimation() == mAnimSlideOutTop){
			mStopPlayAnim.isAnimating = false;
			mMcWrap.setVisibility(View.VISIBLE);
			mMcWrap.getPlayView().setVisibility(View.VISIBLE);
			mMcWrap.startAnimation(mAnimSlideInTop);
		}
		
		mPlayFragment.play(videos, pos);
		if(mPlayListener != null){
			mPlayListener.onStartPlay();
		}
	}

	public void stopPlayVideo() {
		// The wrapper stays visible until the slide-out ends, while the fragment stops at once.
		mMcWrap.startAnimation(mAnimSlideOutTop);
		mPlayFragment.stop();
		if(mPlayListener != null){
			mPlayListener.onPlayEnd();
		}
	}
	
	public void resume(){
		mPlayFragment.onFragmentResume(false);
	}
	
	public void pause(){
		mPlayFragment.onFragmentPause();
	}

	public boolean onBackPressed() {
		boolean result = false;
		// Back is consumed only while the player is shown and not closing, and the fragment then
		// decides what back does.
		if(getPlayWrap().getVisibility() != View.GONE && !isStopPlayAniming()){
			result = true;
			mPlayFragment.onBackPressed();
		}else{
			result = false;
		}
		return result;
	}
	/**
	 * Uses the same test as back handling, except that it requires VISIBLE rather than anything
	 * other than GONE, so an INVISIBLE wrapper is excluded here.
	 */
	public boolean dispatchable(){
		return (mMcWrap.getVisibility() == View.VISIBLE && !isStopPlayAniming());
	}
	
	public boolean isStopPlayAniming() {
		return mStopPlayAnim.isAnimating;
	}
	
	public String getRefer() {
		return mRefer;
	}

	public void setRefer(String ref) {
		mRefer = ref;
	}
	
	public String getChannelWid() {
		return mChannelWid;
	}

	public void setChannelWid(String channelWid) {
		mChannelWid = channelWid;
	}
}
