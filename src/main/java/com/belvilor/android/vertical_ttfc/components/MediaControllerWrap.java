/*
 * Overlays a video player area with touch gestures and hardware keys. Vertical slides on the right
 * change the music stream volume, vertical slides on the left change this window's brightness, and
 * horizontal slides seek. Volume keys adjust the volume and the back key stops playback. Touches
 * above the play view's height go to CommonGestures, whose listener calls setVolume, setBrightness
 * and setTimingScale; each of these shows one of three overlays and hides the other two. Seeking,
 * stopping and the play mode come from the PlayHelper, which must be set through setPlayHelper
 * before any gesture or back key arrives. The volume and seek overlays are hidden by delayed
 * messages to MHandler, and the end of a gesture hides the brightness and volume overlays.
 */
package com.belvilor.android.vertical_ttfc.components;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_ttfc.R;

import io.vov.vitamio.utils.StringUtils;

import java.text.NumberFormat;

public class MediaControllerWrap extends RelativeLayout {

	/**
	 * Message codes for MHandler, one per overlay it hides.
	 */
	private static final int MSG_HIDE_OPERATION_VOLUME = 3000;
	private static final int MSG_HIDE_OPERATION_TIMING = 3001;
	private static final int MSG_HIDE_OPERATION_BRIGHTNESS = 3002;

	
	private Activity mContext;
	private PlayHelper mPlayHelper;
	private Handler mHandler;
	
	
	private TextView tv_drag_time;
	private ImageView iv_drag_forward;
	private ImageView iv_drag_back;
	private LinearLayout ll_timing;
	private TextView tv_brightness_percent;
	private ImageView iv_brightness;
	private LinearLayout ll_brightness;
	private TextView tv_volume_percent;
	private ImageView iv_volume;
	private LinearLayout ll_volume_center;
	
	private FrameLayout mPlayView;
	
	private CommonGestures mGestures;
	
	/**
	 * Brightness and volume are captured when a gesture begins, and each slide event adds its
	 * offset to these values, so a slide is measured from where it started and does not accumulate
	 * per event.
	 */
	private float mBrightness=0.01f;
	private int mVolume = 0;          //手势开始时记录音量
	private AudioManager mAM;
	private int mMaxVolume;
	
	public MediaControllerWrap(Context context) {
		super(context);
		initView(context);
	}

	public MediaControllerWrap(Context context,AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	private void initView(Context context) {
		// The cast requires the context to be an Activity, since brightness is set through its
		// window.
		mContext = (Activity) context;
		mHandler = new MHandler();

		LayoutInflater.from(mContext).inflate(R.layout.include_play, this);

		//绑定播放View
		mPlayView = (FrameLayout) findViewById(R.id.fl_playview);
		
		tv_drag_time = (TextView) findViewById(R.id.tv_drag_time);
		iv_drag_forward = (ImageView) findViewById(R.id.iv_drag_forward);
		iv_drag_back = (ImageView) findViewById(R.id.iv_drag_back);
		ll_timing = (LinearLayout) findViewById(R.id.ll_timing);
		
		tv_brightness_percent = (TextView) findViewById(R.id.tv_brightness_percent);
		iv_brightness = (ImageView) findViewById(R.id.iv_brightness);
		ll_brightness = (LinearLayout) findViewById(R.id.ll_brightness);
		
		tv_volume_percent = (TextView) findViewById(R.id.tv_volume_percent);
		iv_volume = (ImageView) findViewById(R.id.iv_volume);
		ll_volume_center = (LinearLayout) findViewById(R.id.ll_volume_center);
		
		mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC); // 获取系统最大音量
		
		mGestures = new CommonGestures(mContext);
		mGestures.setTouchListener(mTouchListener);
	}
	
	
	public void setPlayHelper(PlayHelper playHelper){
		mPlayHelper = playHelper;
	}

	private CommonGestures.TouchListener mTouchListener = new CommonGestures.TouchListener() {
		
		@Override
		public void onSingleTap() {
		}
		
		@Override
		public void onScale(float scaleFactor, int curMode) {

		}
		
		@Override
		public void onRightSlide(float percent) {
			// The offset is added to the volume at gesture start: with a maximum of 15, a start of
			// 5 and percent 0.2, v is 3 + 5 = 8, and setVolume then clamps it to the range 0 to
			// maximum.
			int v = (int)(mMaxVolume * percent) + mVolume;
			setVolume(v);
		}
		
		// This gesture stops playback only when the play mode is portrait.
		@Override
		public void onMidVertical() {
			//把播放器隐藏
			if(mPlayHelper.getPlayMode() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
				mPlayHelper.stopPlayVideo();
			}
		}

		@Override
		public void onLongPress() {

		}
		
		@Override
		public void onGestureEnd() {
			ll_brightness.setVisibility(View.GONE);
			ll_volume_center.setVisibility(View.GONE);
		}
		
		@Override
		public void onGestureBegin() {
			//获得当前亮度和音量
			mBrightness = mContext.getWindow().getAttributes().screenBrightness;
			mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC); 
			
			// A negative window brightness means the window follows the system setting, so it is
			// replaced by 0.5 to give slides a midpoint to start from.
			if (mBrightness <= 0.00f) {
				mBrightness = 0.50f;
			}
			if (mBrightness < 0.01f) {
				mBrightness = 0.01f;
			}
			if (mVolume < 0) {
				mVolume = 0;
			}
		}
		
		@Override
		public void onDoubleTap() {
		}
		
		@Override
		public void onLeftSlide(float percent) {
			setBrightness(mBrightness + percent);
			
			// Reads back the value setBrightness actually applied, so the overlay shows the
			// clamped level: a start of 0.5 with percent 0.3 shows 80%.
			setBrightnessScale(mContext.getWindow().getAttributes().screenBrightness);
		}
		
		@Override
		public void onHorizontalSlide(float percent,boolean isPosDirection) {
			setTimingScale(percent,isPosDirection);
		}
	};
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handled = true;
		// Only touches within the play view's height reach the gesture detector, and those are
		// always consumed; lower touches go to the normal view handling.
		if(event.getY() < mPlayView.getLayoutParams().height){
			mGestures.onTouchEvent(event);
			handled = true;
		}else{
			handled = super.onTouchEvent(event);
		}
		return handled;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		int keyCode = event.getKeyCode();
		boolean response = true;
		switch (keyCode) {
		// Volume keys are handled here instead of by the system, so both down and up events are
		// consumed and the overlay shows the new level.
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			// Only the down event moves the volume; the key's up event is consumed as is.
			if (event.getAction() != KeyEvent.ACTION_DOWN) break;
			mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC); 
			int step = 1;
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN){
				step = -1;
			}
			setVolume(mVolume + step);
			// Removing the pending hide first keeps the overlay up until 1000 ms after the last
			// press when the key repeats.
			mHandler.removeMessages(MSG_HIDE_OPERATION_VOLUME);
			mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_VOLUME,1000);
			break;
		case KeyEvent.KEYCODE_VOLUME_MUTE:
			response = super.dispatchKeyEvent(event);
			break;
		case KeyEvent.KEYCODE_BACK:
			// Only the down event stops it, so one press stops playback once.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			mPlayHelper.stopPlayVideo();
			break;
		default:
			response = super.dispatchKeyEvent(event);
			break;
		}
		return response;
	}
	
	public FrameLayout getPlayView(){
		return mPlayView;
	}
	
	/**
	 * 设置音量
	 */
	private void setVolume(int volume) {
		if(volume > mMaxVolume){
			volume = mMaxVolume;
		}else if(volume < 0){
			volume = 0;
		}
		mAM.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
        // The scale is the fraction of the maximum: 8 of 15 gives about 0.533, which coverPercent
        // shows as 53%.
        setVolumeScale((float)volume / mMaxVolume);
	}
	
	private void setVolumeScale(float scale){
		
		ll_timing.setVisibility(View.GONE);
		ll_brightness.setVisibility(View.GONE);
		ll_volume_center.setVisibility(View.VISIBLE);
		
		tv_volume_percent.setText(coverPercent(scale));
        
		if (scale == 0) {
			iv_volume.setImageResource(R.drawable.bg_player_mute);
		} else {
			iv_volume.setImageResource(R.drawable.bg_player_volume);
		}
	}
	
    /**
     * 改变屏幕亮度
     * @param brightness  用于设置亮度(取值0.01f-1.0f)
     */
    private void setBrightness(float brightness) {
    	//获取当前窗口属性
		WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
		lp.screenBrightness = brightness;

		// The lower bound of 0.01 keeps a slide from reaching zero brightness, and the upper bound
		// caps it at full brightness.
		if (lp.screenBrightness > 1.00f) {
			lp.screenBrightness = 1.00f;
		} else if (lp.screenBrightness < 0.01f) {
			lp.screenBrightness = 0.01f;
		}

		mContext.getWindow().setAttributes(lp);
    }
    
    private void setBrightnessScale(float scale){
    	
		ll_timing.setVisibility(View.GONE);
		ll_brightness.setVisibility(View.VISIBLE);
		ll_volume_center.setVisibility(View.GONE);
		
		tv_brightness_percent.setText(coverPercent(scale));
		
		// The scale comes from the clamped brightness, so the darkness icon shows only at the 0.01
		// floor.
		if(scale <= 0.01f){
			iv_brightness.setImageResource(R.drawable.bg_player_darkness);
		}else{
			iv_brightness.setImageResource(R.drawable.bg_player_brightness);
		}
    }
    
	private void setTimingScale(float percent, boolean isPosDirection) {
		
		// percent is a fraction of the duration. For example, 600000 ms × -0.05 gives a 30000 ms
		// jump back. A target before the start seeks to 0; one past the end is dropped and shows
		// no overlay.
		long total = mPlayHelper.getPlayVideoView().getDuration();
		long currentPosition = mPlayHelper.getPlayVideoView().getCurrentPosition();
		long draggedTime = (long) (total * percent);
		long playPos = Math.max(currentPosition + draggedTime, 0);
		if(playPos <= total){
			mPlayHelper.seekToPos(playPos);
		}else{
			return;
		}
		
		ll_timing.setVisibility(View.VISIBLE);
		ll_brightness.setVisibility(View.GONE);
		ll_volume_center.setVisibility(View.GONE);
		
		// Shows the seek target, or 0 when the playback position was 0 before the seek.
		tv_drag_time.setText(StringUtils.generateTime(Math.abs(currentPosition == 0 ? 0 : playPos)));
		
		// Only the arrow matching the slide direction is visible.
		iv_drag_back.setVisibility(isPosDirection ? View.GONE : View.VISIBLE);
		iv_drag_forward.setVisibility(isPosDirection ? View.VISIBLE : View.GONE);
        
		// Each seek restarts the 500 ms timer, so the seek overlay disappears half a second after
		// the last horizontal slide event.
		mHandler.removeMessages(MSG_HIDE_OPERATION_TIMING);
		mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_TIMING, 500);
	}
	
	private String coverPercent(float f){
		NumberFormat format = NumberFormat.getPercentInstance();
		// With no fraction digits, 0.533 formats as 53% in the default locale's percent style.
		format.setMaximumFractionDigits(0);
		return format.format(f);
	}
	
	/**
	 * Runs on the thread that created the view, where each message hides the matching overlay.
	 */
	private class MHandler extends Handler{
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_HIDE_OPERATION_TIMING:
				ll_timing.setVisibility(View.GONE);
				break;
			case MSG_HIDE_OPERATION_VOLUME:
				ll_volume_center.setVisibility(View.GONE);
				break;
			case MSG_HIDE_OPERATION_BRIGHTNESS:
				ll_brightness.setVisibility(View.GONE);
				break;
			}
		};
	}
}
