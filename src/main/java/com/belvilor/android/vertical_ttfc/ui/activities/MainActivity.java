/*
 * MainActivity is the app's main screen. It hosts a sliding left menu, a content area driven by a
 * SlideFragmentStack, a title bar, a space-management notification bar, a one-time guide image and
 * an embedded video player wrapped by PlayHelper. onCreate reads the starting tab from the network
 * type or an intent extra. It then builds views, the player, the menu and the left fragment in a
 * fixed order, and registers listeners and a broadcast receiver. Tab changes flow through
 * LeftMenuFragment, and invalidateView then updates the title bar and resumes the top fragment.
 * Player start and end events lock and unlock menu sliding.
 */
package com.belvilor.android.vertical_ttfc.ui.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.WaquApplication;
import com.belvilor.android.vertical_ttfc.components.MediaControllerWrap;
import com.belvilor.android.vertical_ttfc.components.PlayHelper;
import com.belvilor.android.vertical_ttfc.components.SpaceMgrNotification;
import com.belvilor.android.vertical_ttfc.ui.fragment.BaseFragment;
import com.belvilor.android.vertical_ttfc.ui.fragment.FeedbackFragment;
import com.belvilor.android.vertical_ttfc.ui.fragment.LeftMenuFragment;
import com.belvilor.android.vertical_ttfc.ui.fragment.SlideFragmentStack;
import com.belvilor.android.vertical_ttfc.utils.UpdateUtil;
import com.belvilor.android.vertical_ttfc.widget.BaseTitlebar;
import com.belvilor.android.vertical_ttfc.widget.slidingmenu.app.SlidingFragmentActivity;
import com.belvilor.android.vertical_ttfc.widget.slidingmenu.lib.SlidingMenu;

import io.vov.vitamio.LibsChecker;

import java.util.List;

/**
 * Serves as the click listener for the title bar and the guide image, and as the player's
 * start/end listener.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener, PlayHelper.OnPlayListener {

	/** 内容区域的ID**/
	public static final int CONTENT_ID = R.id.main_frame;

	/** 系列标签**/
	public static final int TAB_HOME = 0;
	/**
	 * The tab indices are shared with LeftMenuFragment's chosen tab, the "poll_show_tab_index"
	 * extra and the switches in invalidateView and rightClick.
	 */
	public static final int TAB_0M = 1;
	public static final int TAB_FAV = 2;
	public static final int TAB_HIS = 3;
	public static final int TAB_SETTINGS = 4;
	public static final int TAB_FEEDBACK = 5;

	private FragmentManager mFragmentManager;

	private SlidingMenu mSlidMenu;

	/**
	 * Wall-clock time of the last back press that showed the exit toast; it stays 0 until the
	 * first such press.
	 */
	private long mBackPressedTime;
	/**
	 * The tab to open, as set by initExtra; it is handed to the left menu fragment as its
	 * argument.
	 */
	private int mResumeTab;

	/**播放器帮助类**/
	private PlayHelper mPlayHelper;
	private SpaceMgrNotification mSmnBar;
	private BaseTitlebar mBaseTitleBar;
	/**新手引导图片**/
	private ImageView mGuideMainIv;

	/**
	 * Holds the content fragments; addFragment, popBackStack and clearBackStack all delegate to
	 * it, and top() gives the fragment that gets resume/pause calls.
	 */
	private SlideFragmentStack mFragmentStack;
	private LeftMenuFragment mLeftMenuFragment;

	/**
	 * Registered on the application context in registReceivers and removed in onDestroy.
	 */
	private MsgbarReceiver mMsgbarReceiver;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the Vitamio library check fails, onCreate returns before any view or field is set up.
		if (!LibsChecker.checkVitamioLibs(this))
			return;
		setContentView(R.layout.layer_main_frame);
		// initExtra must run before initLeftFragment, which passes mResumeTab on. registListener
		// needs the player and views that the earlier init calls create.
		initExtra(getIntent());
		initView();
		initPlayer();
		initSlidingMenu();
		initLeftFragment();
		registListener();
		registReceivers();
		UpdateUtil.checkUpdateInBackground(this, false);
	}

	/**
	 * 初始化参数 Extras.
	 */
	private void initExtra(Intent intent) {
		//非wifi模式下默认显示0M首页
		mResumeTab = NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI ? TAB_HOME : TAB_0M;
		// An extra of -1, or no extra, keeps the network default. For example, on Wi-Fi without
		// the extra the tab is 0 (home), on another network it is 1, and an extra of 4 gives
		// settings either way.
		int tab = intent.getIntExtra("poll_show_tab_index", -1);
		if (tab != -1) {
			mResumeTab = tab;
		}
	}

	private void initView() {
		mFragmentManager = getSupportFragmentManager();
		mFragmentStack = new SlideFragmentStack(this, mFragmentManager);
		mSmnBar = (SpaceMgrNotification) findViewById(R.id.smn_bar);
		// Uses mSmnBar, so it must follow the findViewById just above.
		showMgrProgress();
		mGuideMainIv = (ImageView) findViewById(R.id.iv_guide_main);

		mBaseTitleBar = (BaseTitlebar) findViewById(R.id.base_title_bar);
		mBaseTitleBar.setTitleBar(R.drawable.ic_title_toggle, "", R.drawable.bg_search);
	}

	/**
	 * 初始化播放助手.
	 */
	private void initPlayer() {
		mPlayHelper = new PlayHelper((MediaControllerWrap) findViewById(R.id.mcw_play), this);
		mPlayHelper.setPlayListener(this);
	}

	/**
	 * 初始左边栏.
	 */
	private void initLeftFragment() {
		// Guards against creating and committing a second LeftMenuFragment.
		if (mLeftMenuFragment == null) {
			Bundle bundle = new Bundle();
			bundle.putInt("fragment_argment", mResumeTab);
			mLeftMenuFragment = (LeftMenuFragment) Fragment.instantiate(this, LeftMenuFragment.class.getName(), bundle);
			FragmentTransaction fragmentTransaction = mFragmentManager.beginTransaction();
			// The behind view must be set before the commit so that R.id.menu_frame exists as the
			// replace target.
			setBehindContentView(R.layout.menu_frame);
			fragmentTransaction.replace(R.id.menu_frame, mLeftMenuFragment);
			fragmentTransaction.commit();
		}
	}

	/**
	 * 初始化菜单.
	 */
	private void initSlidingMenu() {
		mSlidMenu = getSlidingMenu();
		mSlidMenu.setFadeDegree(0.35f);
		mSlidMenu.setMode(SlidingMenu.LEFT);
		mSlidMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidMenu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
		mSlidMenu.setShadowDrawable(R.drawable.shadow_left);
		mSlidMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
	}

	/**
	 * 注册事件.
	 */
	private void registListener() {
		mPlayHelper.setPlayListener(this);
		mGuideMainIv.setOnClickListener(this);
		mBaseTitleBar.registOnClickListener(this);
	}

	/**
	 * 注册接收器.
	 */
	private void registReceivers() {
		mMsgbarReceiver = new MsgbarReceiver();
		IntentFilter filter = new IntentFilter("action_zerom_change");
		// Listens only for the "action_zerom_change" action.
		WaquApplication.getInstance().registerReceiver(mMsgbarReceiver, filter);
	}

	/**
	 * 注销接收器.
	 */
	private void unRegistReceivers() {
		if (mMsgbarReceiver != null)
			WaquApplication.getInstance().unregisterReceiver(mMsgbarReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent reuses this activity: the tab is read again, and the left menu is told to
		// select it.
		initExtra(intent);
		switchMenu(mResumeTab);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The player is resumed and paused in step with the activity.
		mPlayHelper.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayHelper.pause();
	}

	@Override
	public void onBackPressed() {
		// The player gets the back press first; only when it does not consume the press does the
		// double-press exit logic run.
		if (!mPlayHelper.onBackPressed()) {
			// Exit needs two presses within 2000 ms. For example, a press at t=10000 stores the
			// time and shows the toast; a press at 11500 (1500 ms later) exits, while one at 12500
			// stores 12500 and toasts again.
			if (mBackPressedTime != 0 && System.currentTimeMillis() - mBackPressedTime <= 2000) {
				Analytics.getInstance().event("et");
				Analytics.getInstance().flush();
				super.onBackPressed();
			} else {
				mBackPressedTime = System.currentTimeMillis();
				CommonUtil.showToast(this, "再按一次退出", Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the exit uses these animations instead of the default.
		overridePendingTransition(R.anim.anim_zoom_out, R.anim.push_right_out);
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered and the fragment stack destroyed before the superclass
		// teardown.
		unRegistReceivers();
		if (mFragmentStack != null)
			mFragmentStack.destroy();
		super.onDestroy();
	}

	/**
	 * 显示管理进度条.
	 */
	public void showMgrProgress() {
		mSmnBar.showProgress();
	}

	/**
	 * Fragment onResume.
	 */
	public void fragmentResume(boolean bRefresh) {
		// top() can be null when the stack is empty, so it is checked before the call.
		if (mFragmentStack.top() != null)
			mFragmentStack.top().onFragmentResume(bRefresh);
	}

	/**
	 * Fragment onPause.
	 */
	public void fragmentPause() {
		if (mFragmentStack.top() != null)
			mFragmentStack.top().onFragmentPause();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// While the player can take key events, they all go to its wrapper and none reach normal
		// activity dispatch.
		return mPlayHelper.dispatchable() ? mPlayHelper.getPlayWrap().dispatchKeyEvent(event) : super
				.dispatchKeyEvent(event);
	}

	/**
	 * 播放视频.
	 */
	public void playVideos(List<Video> vList, int position, String refer) {
		mPlayHelper.setRefer(refer);
		mPlayHelper.playVideos(vList, position);
		// The preference defaults to true, so the small-play guide shows on the first playback
		// only and the flag is then cleared.
		if (PrefsUtil.getBooleanPrefs("guide_play_small", true)) {
			mGuideMainIv.setBackgroundResource(R.drawable.bg_tips_plays);
			mGuideMainIv.setVisibility(View.VISIBLE);
			PrefsUtil.saveBooleanPrefs("guide_play_small", false);
		}
	}

	/**
	 * 设置空间管理提示消息.
	 */
	public void setSpaceMgrTip(String msg) {
		mSmnBar.setSpaceMgrTip(msg);
	}

	public SlidingMenu getSlidMenu() {
		return mSlidMenu;
	}

	/**
	 * 添加新的FRAGMENT.
	 */
	public void addFragment(Class<? extends BaseFragment> fragment, Bundle args) {
		mFragmentStack.push(fragment, args);
	}

	/**
	 * 回退.
	 */
	public void popBackStack(int requestCode, int result, Intent data) {
		mFragmentStack.pop(requestCode, result, data);
	}

	/**
	 * 回退.
	 */
	public void popBackStack() {
		// Pops with no request code, result or data.
		mFragmentStack.pop(0, 0, null);
	}

	/**
	 * 清空退栈.
	 */
	public void clearBackStack() {
		mFragmentStack.clear();
	}

	/**
	 * 切换左侧菜单.
	 */
	public void leftToggle() {
		mSlidMenu.toggle();
	}

	/**
	 * 转到选择的Menu.
	 */
	public void switchMenu(int tabIndex) {
		// Tab selection is delegated to the left menu; getCurrentTab reads back that fragment's
		// chosen tab.
		mLeftMenuFragment.setMenuChecked(tabIndex);
	}

	public int getCurrentTab() {
		return mLeftMenuFragment.mChooseTab;
	}

	/**
	 * 切换MenuTab更新显示
	 */
	public void invalidateView() {
		// Sets the title text and right icon for the current tab. Home, 0M and settings each show
		// their guide image once, controlled by their own preference flag. Settings and feedback
		// pass -1 for the right icon, and feedback adds a send label. Other tab values change
		// nothing but still resume the top fragment with refresh.
		switch (getCurrentTab()) {
		case TAB_HOME:
			mBaseTitleBar.setTitleBar(R.drawable.ic_title_toggle, getString(R.string.app_home), R.drawable.bg_search);
			if (PrefsUtil.getBooleanPrefs("guide_home_wifi", true)) {
				mGuideMainIv.setBackgroundResource(R.drawable.bg_tips_wifi);
				mGuideMainIv.setVisibility(View.VISIBLE);
				PrefsUtil.saveBooleanPrefs("guide_home_wifi", false);
			}
			break;
		case TAB_0M:
			mBaseTitleBar.setTitleBar(R.drawable.ic_title_toggle, getString(R.string.app_0M) + "观看", R.drawable.bg_search);
			if (PrefsUtil.getBooleanPrefs("guide_zerom", true)) {
				mGuideMainIv.setBackgroundResource(R.drawable.bg_tips_non_wifi);
				mGuideMainIv.setVisibility(View.VISIBLE);
				PrefsUtil.saveBooleanPrefs("guide_zerom", false);
			}
			break;
		case TAB_FAV:
			mBaseTitleBar.setTitleBar(R.drawable.ic_title_toggle, getString(R.string.app_fav), R.drawable.bg_search);
			break;
		case TAB_HIS:
			mBaseTitleBar.setTitleBar(R.drawable.ic_title_toggle, getString(R.string.app_history), R.drawable.bg_search);
			break;
		case TAB_SETTINGS:
			mBaseTitleBar.setTitleBar(R.drawable.ic_title_toggle, getString(R.string.app_settings), -1);
			if (PrefsUtil.getBooleanPrefs("guide_setings", true)) {
				mGuideMainIv.setBackgroundResource(R.drawable.bg_tips_settings);
				mGuideMainIv.setVisibility(View.VISIBLE);
				PrefsUtil.saveBooleanPrefs("guide_setings", false);
			}
			break;
		case TAB_FEEDBACK:
			mBaseTitleBar.setTitleBar(R.drawable.ic_title_toggle, getString(R.string.app_feedback), -1, "", getString(R.string.app_send));
			break;
		default:
			break;
		}
		fragmentResume(true);
	}

	/**
	 * 处理右侧点击事件.
	 */
	private void rightClick(View v) {
		// Each list tab opens search with its own refer string. Settings and unknown tabs do
		// nothing.
		switch (getCurrentTab()) {
		case TAB_HOME:
			SearchActivity.invoke(this, "phome");
			break;
		case TAB_0M:
			SearchActivity.invoke(this, "pzerom");
			break;
		case TAB_FAV:
			SearchActivity.invoke(this, "pfav");
			break;
		case TAB_HIS:
			SearchActivity.invoke(this, "phis");
			break;
		case TAB_FEEDBACK:
			// For feedback, the right action is forwarded to the FeedbackFragment found in the
			// stack.
			BaseFragment fragment = mFragmentStack.getFragmentFromStack(FeedbackFragment.class);
			((FeedbackFragment) fragment).performRightClick();
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks are matched by view identity. Anything that is neither the left title area nor
		// the guide image is treated as the right-side action.
		if (v == mBaseTitleBar.getLeftRl()) {
			//左侧栏点击事件
			leftToggle();
		} else if (v == mGuideMainIv) {
			mGuideMainIv.setVisibility(View.GONE);
		}else {
			rightClick(v);
		}
	}

	@Override
	public void onStartPlay() {
		// Menu sliding is turned off while a video plays, so swipes don't open the menu over the
		// player.
		mSlidMenu.setSlidingEnabled(false);
	}

	@Override
	public void onPlayEnd() {
		mSlidMenu.setSlidingEnabled(true);
		// After playback, only the home and 0M tabs resume their fragment, and without refresh.
		if (getCurrentTab() == TAB_0M || getCurrentTab() == TAB_HOME)
			fragmentResume(false);

	}

	private class MsgbarReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// On a zero-M change broadcast the progress bar is shown again, and the top fragment
			// is refreshed only if the 0M tab is current.
			showMgrProgress();
			if (getCurrentTab() == TAB_0M)
				fragmentResume(true);
		}

	}
}
