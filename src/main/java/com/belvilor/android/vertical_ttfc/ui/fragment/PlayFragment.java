/*
 * Plays a list of videos in a Vitamio VideoView, either from fully downloaded local segment files
 * or from online URLs that a single background thread resolves and passes back through a Handler.
 * A caller sets a PlayHelper and then calls play with a list and an index. startPlay then takes
 * the current Video, refreshes the favourite icon and picks local or online playback. When
 * playback leaves a video, playEnd sends a "st" analytics event, stores watch progress and applies
 * any pending favourite file action, then resets that state. switchPlayMode handles orientation
 * and the half-screen or full-screen layout, and a screen-off receiver pauses playback so that
 * resume restarts only while the screen is on.
 */
package com.belvilor.android.vertical_ttfc.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.FavoriteVideoTable;
import com.belvilor.android.framework.domain.tables.HistoryVideoTable;
import com.belvilor.android.framework.domain.tables.VideoStatusTable;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.parser.DownloadUrlParser;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.WaquApplication;
import com.belvilor.android.vertical_ttfc.components.CorrectionErrorView;
import com.belvilor.android.vertical_ttfc.components.DownloadService;
import com.belvilor.android.vertical_ttfc.components.PlayHelper;
import com.belvilor.android.vertical_ttfc.components.SendSharer;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PlayFragment extends BaseFragment implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, View.OnClickListener, MediaController.OnShownListener,
        MediaController.OnHiddenListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnInfoListener {

    /**
     * Message codes for mHandler. PLAY_BUFFER carries the resolved online URLs from the worker
     * thread. START_DOWNLOAD restarts DownloadService, and SCREEN_TO_SENSOR gives orientation
     * control back to the sensor.
     */
    private static final int PLAY_PRE = 99;
    private static final int PLAY_NEXT = 100;
    private static final int PLAY_BUFFER = 101;
    private static final int START_DOWNLOAD = 102;
    private static final int SCREEN_TO_SENSOR = 103;
    /**
     * Matches both screen-on and screen-off broadcasts. The static block adds the off action, so
     * ScreenReceiver gets both events.
     */
    private static final IntentFilter SCREEN_FILTER = new IntentFilter(Intent.ACTION_SCREEN_ON);
    static {
        SCREEN_FILTER.addAction(Intent.ACTION_SCREEN_OFF);
    }

    /**
     * Set to 1 when onCompletion starts the next video automatically, and to 0 when the user picks
     * a video or playback stops. It is reported as "iss" in the "st" and "stp" events.
     */
    private int mSequential;
    private Activity mActivity;
    private DownloadUrlParser parser;
    /**
     * Holds the ActivityInfo orientation constant last passed to switchPlayMode. Portrait gives
     * the 16:9 half-screen layout and landscape gives the full-screen one.
     */
    private int mPlayMode = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;// 播放模式 0全屏 1半屏
    private ImageView mFavIv, mShareIv, mCorrectionError;
    private ImageButton mPrePlayIv, mNextPlayIv, mScreenIb;

    private MediaController mMediaController;
    private TextView mLoadRateView, mVideoViewBg;
    private ProgressBar mLoadingPb;
    /**
     * Playlist given to play. mCurPlayIndex indexes it and can step one past either end before
     * playPre or playNext asks the helper to stop.
     */
    private List<Video> mPlayVideos;
    private int mCurPlayIndex;
    private Video mCurVideo;
    /**
     * Playback position captured by onFragmentPause or playEnd. A nonzero value is what lets
     * onFragmentResume restart, and playEnd sets it back to 0 after using it.
     */
    private long mStopDuration;
    /**
     * Pending favourite file work for the current video. 0 means none, 1 means keep or download
     * the favourite copy, and 2 means delete it. favorite sets it and handleFavDownloadFile
     * consumes it in playEnd.
     */
    private int mFavDownloadFileAction;
    private VideoView mVideoView;
    private RelativeLayout mBackRl;
    private ScreenReceiver mScreenReceiver;
    /**
     * Single-thread pool, so URL parsing runs one job at a time in the order it was submitted.
     */
    private ExecutorService executorService;
    private PlayHelper mPlayHelper;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Must be called before play or view events, because almost every path calls the helper and
     * would otherwise hit a null reference.
     */
    public void setPlayHelper(PlayHelper playHelper) {
        this.mPlayHelper = playHelper;
    }

    public int getPlayMode() {
        return mPlayMode;
    }

    public VideoView getPlayVideoView() {
        return mVideoView;
    }

    public void seekToPos(long pos) {
        mVideoView.seekTo(pos);
    }

    /**
     * If the same video (same wid) is already playing or buffering, only a toast is shown and the
     * current playback continues. Otherwise the previous video is finished first, so its stats and
     * history are recorded before the fields are replaced.
     */
    public void play(List<Video> videos, int curIndex) {
        if (mVideoView.isPlaying() || mVideoView.isBuffering()) {
            if (mCurVideo != null
                    && mCurVideo.wid.equals(videos.get(curIndex).wid)) {
                CommonUtil.showToast(mActivity, "正在播放中...", Toast.LENGTH_SHORT);
                return;
            }
            playEnd();
        }
        mSequential = 0;
        mPlayVideos = videos;
        mCurPlayIndex = curIndex;
        startPlay();
        // Resets to the half-screen layout, then hands orientation to the sensor so that rotating
        // the device can switch modes.
        switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
        mActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // Keeps the screen awake during playback. stop clears this flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Decrements before checking. From index 0 the index becomes -1 and the helper is asked to
     * stop, so playEnd and startPlay run only when an earlier video exists.
     */
    public void playPre() {
        mCurPlayIndex --;
        if (mCurPlayIndex < 0) {
            mPlayHelper.stopPlayVideo();
        } else {
            playEnd();
            startPlay();
        }
    }

    /**
     * Increments before checking. For example, with 3 videos and index 2 the index becomes 3,
     * which is not less than size 3, so the helper is asked to stop.
     */
    public void playNext() {
        mCurPlayIndex ++;
        if (mCurPlayIndex >= mPlayVideos.size()) {
            mPlayHelper.stopPlayVideo();
        } else {
            playEnd();
            startPlay();
        }
    }

    /**
     * Requires a current video, because playEnd reads mCurVideo.wid. Clearing the segments leaves
     * the view empty for the next startPlay.
     */
    public void stop() {
        playEnd();

        mVideoView.stopPlayback();
        mVideoView.setVideoSegments(null, null);
        // 恢复竖屏半屏播放
        switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The position is read first because handleHistory compares mStopDuration with the stored
     * maxima. The two handlers must run before the reset lines below clear the values they read.
     */
    private void playEnd() {
        //统计视频播放
        mStopDuration = mVideoView.getCurrentPosition();
        Analytics.getInstance().event("st",
                "wid:" + mCurVideo.wid,
                "cid:" + mPlayHelper.getChannelWid(),
                "iss:" + mSequential,
                "sd:" + mStopDuration,
                "refer:" + mPlayHelper.getRefer());
        
        //保存历史播放记录
        handleHistory();
        //处理收藏下载文件
        handleFavDownloadFile();
        //重置
        mStopDuration = 0;
        mFavDownloadFileAction = 0;
        // Clears the application-wide current video that startPlay set.
        WaquApplication.getInstance().setPlayVideo(null);

    }

    /**
     * Runs on each onCreateView, so every new view gets a fresh parser and a fresh one-thread
     * pool. onDestroyView shuts the pool down.
     */
    private void initView(View rootView) {
        mLoadRateView = (TextView) rootView.findViewById(R.id.load_rate);
        mFavIv = (ImageView) rootView.findViewById(R.id.iv_fav);
        mShareIv = (ImageView) rootView.findViewById(R.id.iv_share);
        mBackRl = (RelativeLayout) rootView.findViewById(R.id.title_left_back);
        mLoadingPb = (ProgressBar) rootView.findViewById(R.id.pb_loading);
        mVideoView = (VideoView) rootView.findViewById(R.id.video_view);
        mVideoViewBg = (TextView) rootView.findViewById(R.id.tv_videoview_bg);
        mPrePlayIv = (ImageButton) rootView.findViewById(R.id.iv_pre_play);
        mNextPlayIv = (ImageButton) rootView.findViewById(R.id.iv_next_play);
        mScreenIb = (ImageButton) rootView.findViewById(R.id.mediacontroller_to_screen);
        mCorrectionError = (ImageView) rootView.findViewById(R.id.iv_correction_error);

        initMediaController(rootView);

        parser = new DownloadUrlParser();
        executorService = Executors.newFixedThreadPool(1);
    }

    /**
     * Chooses the favourite icon level. No favourite, or favdownload 2, gives level 0. favdownload
     * 0 (pre-favourite) gives level 1. Any other state gives 3 if the file is downloaded and 2 if
     * not. For example, favdownload 1 with no file gives level 2.
     */
    private void initTipLayer() {
        Video favVideo = FavoriteVideoTable.getInstance().getVideo(mCurVideo.wid);
        if (favVideo == null || favVideo.favdownload == 2) {// 收藏按钮
            mFavIv.setImageLevel(0);
        } else {
            if (favVideo.favdownload == 0) {// 预收藏
                mFavIv.setImageLevel(1);
            } else {// 已收藏下载
                if (FileHelper.downloadedVideo(favVideo.wid))
                    mFavIv.setImageLevel(3);
                else
                    mFavIv.setImageLevel(2);
            }
        }
    }

    private void initMediaController(View rootView) {
        mMediaController = (MediaController) rootView.findViewById(R.id.video_controller);
        mVideoView.setMediaController(mMediaController);

        // 512 * 1024 = 524288 bytes of player buffer.
        mVideoView.setBufferSize(512 * 1024);// 512k
    }

    /**
     * The progress bar, percent text and background cover are always shown or hidden together.
     */
    private void showLoadingPb(boolean show) {
        mLoadingPb.setVisibility(show ? View.VISIBLE : View.GONE);
        mLoadRateView.setVisibility(show ? View.VISIBLE : View.GONE);

        mVideoViewBg.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides every overlay button and the controller. onPrepared shows the controller again, and
     * onShown restores the buttons.
     */
    private void startPre() {
        mFavIv.setVisibility(View.GONE);
        mBackRl.setVisibility(View.GONE);
        mShareIv.setVisibility(View.GONE);
        mPrePlayIv.setVisibility(View.GONE);
        mNextPlayIv.setVisibility(View.GONE);
        mCorrectionError.setVisibility(View.GONE);
        mMediaController.setVisibility(View.GONE);

        showLoadingPb(true);
    }

    /**
     * Stops and clears any earlier source before reading the new entry, so the old stream does not
     * keep playing. mCurPlayIndex must be in range. A null entry makes the helper stop playback.
     */
    private void startPlay() {
        startPre();

        mVideoView.stopPlayback();
        mVideoView.setVideoSegments(null, null);
        mCurVideo = mPlayVideos.get(mCurPlayIndex);
        if (mCurVideo == null) {
            mPlayHelper.stopPlayVideo();
            return;
        }

        LogUtil.d("------startPlay.wid " + mCurVideo.wid);
        initTipLayer();
        mMediaController.setFileName(mCurVideo.title);
        WaquApplication.getInstance().setPlayVideo(mCurVideo);

        // A fully downloaded video plays from local segment files. Anything else goes through
        // online URL resolution.
        if (FileHelper.fullDownloadedVideo(mCurVideo)) // 本地播放
            startLocalPlay();
        else // 下载后播放
            startDownloadPlay();
    }

    /**
     * The stored download URL string is split on "@@@@" only to count segments. Each local file is
     * named dir + wid + "." + i. For example, three URLs for wid "abc" give abc.0, abc.1 and
     * abc.2.
     */
    private void startLocalPlay() {
        String urls = VideoStatusTable.getInstance().getDownloadUrl(mCurVideo.wid);
        // With no stored URL, only a toast is shown and the loading indicator stays visible.
        if (StringUtil.isNull(urls)) {
            CommonUtil.showToast(mActivity, "视频不存在", Toast.LENGTH_SHORT);
        } else {
        	// Directory priority: the videos cache directory if the video is downloaded there,
        	// otherwise the favourites directory, otherwise the root directory.
        	String dir = FileHelper.getRootDirectory(mActivity);
        	if (FileHelper.downloadedZeromVideo(mCurVideo.wid)) {
        		dir = FileHelper.getVideosDir();
        	} else if (FileHelper.downloadedFavVideo(mCurVideo.wid)) {
        		dir = FileHelper.getFavsDir();
        	}
        	String[] urlArray = urls.split("@@@@");
        	String[] localUrls = new String[urlArray.length];

        	for (int i = 0; i < localUrls.length; i ++) {
        		localUrls[i] = dir + mCurVideo.wid + "." + i;
        	}

            mVideoView.setVideoSegments(localUrls, dir);
        }
    }

    private void startDownloadPlay() {
        startPre();
        
        // Asks for confirmation only when connected on a non-Wi-Fi network. With Wi-Fi or no
        // connection it resolves URLs straight away.
        if (NetworkUtil.isConnected(mActivity) && NetworkUtil.getNetType() != ConnectivityManager.TYPE_WIFI) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
            dialogBuilder.setMessage("2G/3G速度不畅且流量计费，还是不提倡为好");
            dialogBuilder.setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadPlay();
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Declining closes the player through the helper.
                    mPlayHelper.stopPlayVideo();
                }
            });
            dialogBuilder.show();
        } else {
            downloadPlay();
        }
    }

    /**
     * Parses the online URLs off the main thread and posts them to mHandler, because the VideoView
     * must be driven from the handler's thread. A null or empty result posts nothing, so the
     * loading indicator stays up.
     */
    private void downloadPlay() {
        executorService.execute(new Runnable() {
            @Override
            public void run() {
            	String[] onlineUrl = parser.parseOnlineUrl(mCurVideo);
                if (onlineUrl != null && onlineUrl.length != 0) {
                    LogUtil.d("------online url: " + TextUtils.join(";", onlineUrl));
                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("online_url", onlineUrl);
                    msg.setData(bundle);
                    msg.what = PLAY_BUFFER;
                    mHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Registered on the activity once per created view. onDestroyView unregisters it.
     */
    private void registReceivers() {
        mScreenReceiver = new ScreenReceiver();
        mActivity.registerReceiver(mScreenReceiver, SCREEN_FILTER);
    }

    private void unRegistReceivers() {
        if (mScreenReceiver != null) {
            mActivity.unregisterReceiver(mScreenReceiver);
        }
    }

    /**
     * The fragment itself is the listener for all clicks, controller visibility changes and player
     * events, which is why onClick compares the view reference.
     */
    private void registListener() {
        mFavIv.setOnClickListener(this);
        mBackRl.setOnClickListener(this);
        mShareIv.setOnClickListener(this);
        mScreenIb.setOnClickListener(this);
        mVideoView.setOnInfoListener(this);
        mPrePlayIv.setOnClickListener(this);
        mNextPlayIv.setOnClickListener(this);

        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnCompletionListener(this);
        mMediaController.setOnShownListener(this);
        mCorrectionError.setOnClickListener(this);
        mMediaController.setOnHiddenListener(this);
        mVideoView.setOnBufferingUpdateListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: initView creates the views and the controller, registListener attaches to
        // them, and only then is the receiver registered.
        View rootView = inflater.inflate(R.layout.layer_play, null);
        initView(rootView);
        registListener();
        registReceivers();
        return rootView;
    }

    /**
     * Restarts only if the screen is on and a nonzero position was saved. Starting first and then
     * seeking returns to the saved point. mScreenReceiver exists only after onCreateView has run.
     */
    @Override
    public void onFragmentResume(boolean reload) {
        if (mScreenReceiver.screenOn) {
            if (!mVideoView.isPlaying() && mStopDuration != 0) {
                mVideoView.start();
                mVideoView.seekTo(mStopDuration);
            }
        }
    }

    @Override
    public void onFragmentPause() {
        // Saves the position so that onFragmentResume can seek back to it.
        mStopDuration = mVideoView.getCurrentPosition();
        mVideoView.pause();
    }

    public void onBackPressed() {
        // View.callOnClick exists only from API 15, so older versions use performClick. Both run
        // the back handler, which stops playback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            mBackRl.performClick();
            return;
        }
        mBackRl.callOnClick();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unRegistReceivers();
        // onCreateView makes a new pool for the new view.
        executorService.shutdown();
    }

    /**
     * Locks the requested orientation and resizes the VideoView and the helper's play view.
     * Passing sensor=true then releases orientation to the sensor. With false, the chosen
     * orientation stays locked.
     */
    private void switchPlayMode(int playMode, boolean sensor) {
        mPlayMode = playMode;
        mActivity.setRequestedOrientation(playMode);

        if (playMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {// 半屏效果
            mScreenIb.setImageLevel(0);
            // 高度
            mVideoView.getLayoutParams().width = ScreenUtil.WIDTH;
            // Gives a 16:9 box at full width. For example, WIDTH 1080 gives 1080 * 9 / 16 = 607
            // after integer division.
            mVideoView.getLayoutParams().height = ScreenUtil.WIDTH * 9 / 16;
            mPlayHelper.getPlayView().getLayoutParams().height = mVideoView.getLayoutParams().height;
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else { // 变全屏后的效果
            mScreenIb.setImageLevel(1);
            // 高度
            mVideoView.getLayoutParams().height = ScreenUtil.WIDTH;
            mVideoView.getLayoutParams().width = ScreenUtil.HEIGHT;
            mPlayHelper.getPlayView().getLayoutParams().height = ScreenUtil.WIDTH;
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        //动态切换播放模式
        if (sensor) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Ignored while the play area is hidden or its stop animation is running.
        if (mPlayHelper.getPlayWrap().getVisibility() != View.GONE &&
                    !mPlayHelper.isStopPlayAniming()) {
            // After a button-driven switch the orientation is locked, so the change is not re-laid
            // out. Instead, SCREEN_TO_SENSOR hands control back to the sensor after 3000 ms.
            if (mActivity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                mHandler.sendEmptyMessageDelayed(SCREEN_TO_SENSOR, 3000);
            } else {
                DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
                // In sensor mode the new mode is taken from the real display shape: wider than
                // tall means landscape.
                if (dm.widthPixels > dm.heightPixels) {
                    switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, true);
                } else {
                    switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
                }

                super.onConfigurationChanged(newConfig);
            }

        }
    }

    @Override
    public void onClick(View v) {
        // The screen button toggles between the two modes with sensor=false, so the chosen
        // orientation stays until the delayed SCREEN_TO_SENSOR message.
        if (v == mScreenIb) {
            if (mPlayMode == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, false);
            } else {
                switchPlayMode(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, false);
            }
        }
        if (v == mBackRl) {// 关闭播放
            mPlayHelper.stopPlayVideo();
        } else if (v == mFavIv) {// 收藏
            favorite();
        } else if (v == mShareIv) {// 分享
            // The share source tag depends on whether the player is in landscape (full-screen)
            // mode.
            SendSharer.share(mActivity, mCurVideo, mPlayMode == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? "pplayb" : "pplays", "");
        } else if (v == mCorrectionError) {// 纠错
            showCorrectionErrorDialog();
        } else if (v == mPrePlayIv) {// 上一首
            // Boundary toasts stop the step at either end. Otherwise the loading indicator is
            // shown, and the step itself runs later through mHandler.
            if (mCurPlayIndex == 0) {
                CommonUtil.showToast(mActivity, "没有上一个了", Toast.LENGTH_SHORT);
            } else {
                mSequential = 0;
                showLoadingPb(true);
                mHandler.sendEmptyMessage(PLAY_PRE);
            }
        } else if (v == mNextPlayIv) {// 下一首
            if (mCurPlayIndex == mPlayVideos.size() - 1) {
                CommonUtil.showToast(mActivity, "没有下一个了", Toast.LENGTH_SHORT);
            } else {
                mSequential = 0;
                showLoadingPb(true);
                mHandler.sendEmptyMessage(PLAY_NEXT);
            }
        }
    }

    /**
     * 保存历史观看记录
     */
    private void handleHistory() {

        // The maximum watch duration is written only off Wi-Fi, for a fully downloaded video, and
        // only when this stop point passes the stored value. Watch progress is written whenever it
        // goes further, for example stored 30000 and stop 45000 writes 45000.
        if (NetworkUtil.getNetType() != ConnectivityManager.TYPE_WIFI &&
                FileHelper.fullDownloadedVideo(mCurVideo) &&
                mStopDuration > mCurVideo.maxWatchDuration) {
            VideoStatusTable.getInstance().setMaxWatchDuration(mCurVideo.wid, mStopDuration);
        }

        if (mStopDuration > mCurVideo.maxWatchProgress) {
            VideoStatusTable.getInstance().setMaxwatchProgress(mCurVideo.wid, mStopDuration);
        }
    }

    /**
     * 处理收藏下载文件
     */
    private void handleFavDownloadFile() {
        // Does nothing unless favorite or its dialog left an action and the video has stored
        // download URLs. The URL count gives the number of segment files.
        String urls = VideoStatusTable.getInstance().getDownloadUrl(mCurVideo.wid);
        if (mFavDownloadFileAction == 0 || StringUtil.isNull(urls)) {
            return;
        }

        Video favVideo = FavoriteVideoTable.getInstance().getVideo(mCurVideo.wid);
        String[] paths = urls.split("@@@@");
        if (mFavDownloadFileAction == 2) {// 取消收藏
        	// Action 2 (unfavourite) deletes every favourite segment file, wid.0 through
        	// wid.(n-1).
        	for (int i = 0; i < paths.length; i ++) {
        		FileHelper.deleteFile(FileHelper.getFavsDir() + mCurVideo.wid + "." + i);
        	}
        } else if (mFavDownloadFileAction == 1) {// 收藏
            // Action 1 acts only when the stored favourite is in the kept state and no favourite
            // copy exists yet.
            if (favVideo.favdownload == 1) {// 保留
                if (!FileHelper.downloadedFavVideo(mCurVideo.wid)) {// 如果没有下载收藏列表，则下载

                	// A complete cache copy is duplicated segment by segment into the favourites
                	// directory.
                	if (FileHelper.fullDownloadedZeromVideo(mCurVideo)) {// 是否完整的缓存文件，如果缓存文件下载完整，则copy到收藏列表的文件夹
                		for (int index = 0; index < paths.length; index ++) {
                			FileHelper.copyFile(FileHelper.getVideosDir() + mCurVideo.wid + "." + index, FileHelper.getFavsDir() + mCurVideo.wid + "." + index);
                		}
                	} else {
                		// Otherwise DownloadService is stopped and restarted 200 ms later through
                		// START_DOWNLOAD.
                		mActivity.stopService(new Intent(mActivity, DownloadService.class));
                    	mHandler.sendEmptyMessageDelayed(START_DOWNLOAD, 200);
                	}
                }
            }
        }
    }

    /**
     * 显示纠错内容
     */
    private void showCorrectionErrorDialog() {
        // Builds a non-cancellable dialog around CorrectionErrorView. An empty message only shows
        // a toast. Otherwise the wid, the message and the client info are posted, and a toast
        // reports whether status 200 came back.
        final CorrectionErrorView ceView = new CorrectionErrorView(mActivity);

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (StringUtil.isNull(ceView.getInfoMsg())) {
                    CommonUtil.showToast(mActivity, "请填写或备注相关信息", Toast.LENGTH_SHORT);
                    return;
                }

                HttpRequester httpRequester = new HttpRequester();
                HashMap<String, Object> postParams = new HashMap<String, Object>(3);
                postParams.put("wid", mCurVideo.wid);
                postParams.put("errorInfo", ceView.getInfoMsg());
                postParams.put("clientInfo", Analytics.getInstance().getClientInfo().getClientInfo());
                httpRequester.setParams(postParams);

                ServiceManager.getNetworkService().post("http://stats.example/m/correcerror", new RequestListener() {
                    @Override
                    public void onComplete(int statusCode, String result) {
                        CommonUtil.showToast(mActivity, statusCode == 200 ? "纠错成功" : "发送失败", Toast.LENGTH_SHORT);
                    }
                }, httpRequester);
            }
        });
        dialogBuilder.setNegativeButton(getString(R.string.action_cancel), null);
        dialogBuilder.setView(ceView);
        dialogBuilder.show();
    }



    /**
     * Three cases. With no favourite record, the video is favourited. With favdownload neither 0
     * nor 2, the user is asked to confirm removing it. With 0 or 2 the record is removed at once
     * and the icon is reset.
     */
    private void favorite() {
        final Video favVideo = FavoriteVideoTable.getInstance().getVideo(mCurVideo.wid);
        if (favVideo == null) {// 收藏
            boolean first = PrefsUtil.getBooleanPrefs("first_use_fav", true);
            // On first use, or when auto-save is off, the video is saved as a pre-favourite (icon
            // level 1) and the user is asked whether to keep the file. The prompt depends on
            // whether the file is fully downloaded and whether the network is Wi-Fi.
            if (first || !PrefsUtil.getBooleanPrefs("auto_save_fav", true)) {
                if (first)
                    PrefsUtil.saveBooleanPrefs("first_use_fav", false);
                mFavIv.setImageLevel(1);
                FavoriteVideoTable.getInstance().save(mCurVideo);

                String msg = FileHelper.fullDownloadedVideo(mCurVideo) ? "是否保留视频" :
                		NetworkUtil.getNetType() != ConnectivityManager.TYPE_WIFI ? "是否在WIFI下载并保留" : "是否下载并保留视频";
				
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
                dialogBuilder.setMessage(msg);
                dialogBuilder.setPositiveButton("保留", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Keeping sets action 1 and favourite state 1, so playEnd later copies or
                        // downloads the file. The icon becomes 3 if a file already exists and 2 if
                        // not.
                        if (FileHelper.downloadedVideo(mCurVideo.wid)) {
                            mFavIv.setImageLevel(3);
                        } else {
                            mFavIv.setImageLevel(2);
                        }
                        mFavDownloadFileAction = 1;
                        FavoriteVideoTable.getInstance().updateFavDownloadState(mCurVideo.wid, 1);
                        analytics(1);
                    }
                });
                dialogBuilder.setNegativeButton("不保留", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining only records the event, so the video stays saved as a
                        // pre-favourite at level 1.
                        analytics(0);
                    }
                });
                dialogBuilder.show();

            } else {
                // Auto-save path: favourites and keeps at once without asking, with the same icon
                // and action logic as the keep button.
                if (FileHelper.downloadedVideo(mCurVideo.wid)) {// 判断是否已经下载预收藏列表
                    mFavIv.setImageLevel(3);
                } else {
                    mFavIv.setImageLevel(2);
                }
                mFavDownloadFileAction = 1;
                FavoriteVideoTable.getInstance().save(mCurVideo);
                FavoriteVideoTable.getInstance().updateFavDownloadState(mCurVideo.wid, 1);
                analytics(1);
            }
        } else if (favVideo.favdownload != 0 && favVideo.favdownload != 2) {// 取消收藏
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mActivity);
            dialogBuilder.setMessage("确定取消收藏吗？");
            dialogBuilder.setPositiveButton(getString(R.string.action_confirm), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mFavIv.setImageLevel(0);
                    // Action 2 makes the next playEnd delete the favourite segment files.
                    mFavDownloadFileAction = 2;
                    FavoriteVideoTable.getInstance().remove(favVideo.wid);
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.action_cancel), null);
            dialogBuilder.show();
        } else {// 取消预收藏
            mFavIv.setImageLevel(0);
            FavoriteVideoTable.getInstance().remove(favVideo.wid);
        }
    }


    /**
     * Sends a "fav" event where favf is 1 when the file is kept and 0 when it is not.
     */
    private void analytics(int fav) {
    	Analytics.getInstance().event("fav",
                "wid:" + mCurVideo.wid,
                "cid:" + mPlayHelper.getChannelWid(),
                "favf:" + fav,
                "refer:" + mPlayHelper.getRefer());
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * the fragment. Worker results and delayed steps come through here.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_PRE:
                    playPre();
                    break;
                case PLAY_NEXT:
                    playNext();
                    break;
                case PLAY_BUFFER:
                    String[] urls = msg.getData().getStringArray("online_url"); 
                    // One URL plays as a plain URI. Several URLs play as segments, with the same
                    // cache directory choice as startLocalPlay. urls[0] exists because
                    // downloadPlay never posts an empty array.
                    if (urls.length < 2) {
                    	mVideoView.setVideoURI(Uri.parse(urls[0]));
                    } else {
                    	
                    	String dir = FileHelper.getRootDirectory(mActivity);
                    	if (FileHelper.downloadedZeromVideo(mCurVideo.wid)) {
                    		dir = FileHelper.getVideosDir();
                    	} else if (FileHelper.downloadedFavVideo(mCurVideo.wid)) {
                    		dir = FileHelper.getFavsDir();
                    	}
                    	
                    	mVideoView.setVideoSegments(urls, dir);
                    }

                    break;
                case START_DOWNLOAD:
                    mActivity.startService(new Intent(mActivity, DownloadService.class));
                    break;
                case SCREEN_TO_SENSOR:
                    mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
            }
        }
    };

    // ------------------ player callback------------------------

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtil.d("------------onCompletion " + mStopDuration + " fileSize: " + mCurVideo.fileSize);
        // Auto-play-next defaults to on. It marks the next start as sequential and steps forward.
        // Otherwise playback stops with mSequential reset.
        if (PrefsUtil.getBooleanPrefs("auto_play_next", true)) {
            mSequential = 1;
            showLoadingPb(true);
            mHandler.sendEmptyMessage(PLAY_NEXT);
        } else {
            mSequential = 0;
            mPlayHelper.stopPlayVideo();
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LogUtil.d("------------onPrepared " + mVideoView.getDuration());
        // Forces normal speed for each newly prepared source.
        mp.setPlaybackSpeed(1.0f);

        Analytics.getInstance().event("stp",
                "wid:" + mCurVideo.wid,
                "cid:" + mPlayHelper.getChannelWid(),
                "iss:" + mSequential,
                "refer:" + mPlayHelper.getRefer());

        // Shows the controller again after startPre hid it, and saves the video to viewing history
        // once it is ready to play.
        mMediaController.setVisibility(View.VISIBLE);
        HistoryVideoTable.getInstance().save(mCurVideo);
    }


    @Override
    public void onHidden() {
        // The overlay buttons follow the controller, hidden with it here and shown with it in
        // onShown.
        mFavIv.setVisibility(View.GONE);
        mBackRl.setVisibility(View.GONE);
        mShareIv.setVisibility(View.GONE);
        mPrePlayIv.setVisibility(View.GONE);
        mNextPlayIv.setVisibility(View.GONE);
        mCorrectionError.setVisibility(View.GONE);
    }

    @Override
    public void onShown() {
        mFavIv.setVisibility(View.VISIBLE);
        mBackRl.setVisibility(View.VISIBLE);
        mShareIv.setVisibility(View.VISIBLE);
        mCorrectionError.setVisibility(View.VISIBLE);
        mPrePlayIv.setVisibility(View.VISIBLE);
        mNextPlayIv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // Shows the buffering percent in the text that showLoadingPb reveals.
        mLoadRateView.setText(percent + "%");
    }

    private boolean pausedForBuffering;

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            // Buffering only pauses a video that was playing. pausedForBuffering records that, so buffering
            // end restarts playback only after this pause, once.
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    pausedForBuffering = true;
                    showLoadingPb(true);
                }
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                if (pausedForBuffering) {
                    pausedForBuffering = false;
                    mVideoView.start();
                    showLoadingPb(false);
                    mLoadRateView.setText("");
                }
                break;
        }
        // Returns true for every info code, marking all of them as handled.
        return true;
    }

    // ----------------------内部类--------------------

    private class ScreenReceiver extends BroadcastReceiver {
        /**
         * Starts true, so resume works before any broadcast arrives. Screen-off sets it false and
         * pauses playback, and screen-on only sets it back, leaving the restart to
         * onFragmentResume.
         */
        private boolean screenOn = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                screenOn = false;
                mVideoView.pause();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenOn = true;
            }
        }
    }

}
