/*
 * Shared string keys for preferences, broadcast actions and intent extras, plus integer request
 * and result codes for settings.
 */
package com.belvilor.android.framework;

public class Constants {

	public static final int REQUEST_SETTING = 100;
	public static final int RESULT_SETTING_HAS_CHANGE = 101;

	public static final String APP_INITED = "app_inited";
	public static final String ACTION_DOWNLOADED = "action_downloaded";

	public static final String PREFLOCAL_NEW_SCANNED = "local_new_scanned";
	
	public static final String AUTO_PLAY_NEXT =	"auto_play_next";
	public static final String AUTO_SAVE_FAV =	"auto_save_fav";
	
	public static final String ZEROM_DISK_COUNT = "zerom_disk_count";
	/**
	 * Ten kilobytes in bytes: 10 × 1024 = 10240.
	 */
	public static final int VIDEO_FILE_10KB = 10240;
	public static final String ACTION_ZEROM_CHANGE = "action_zerom_change";
	public static final String ACTION_ZEROM_TIP = "action_zerom_tip";
	
	public static final String EXTRA_VIDEO = "extra_video";
	public static final String EXTRA_WID = "extra_wid";
	/**
	 * Keys match by exact string value, so this spelling must stay the same for every reader and
	 * writer.
	 */
	public static final String FRAGMENT_ARGUMENT = "fragment_argment";
	
	public static final String POLL_PUSH_EVENT = "poll_push_event";
	public static final String POLL_SHOW_TAB_INDEX = "poll_show_tab_index";
}
