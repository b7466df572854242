package com.belvilor.android.vertical_ttfc;

public final class R{


	public static final class attr {
		public static final int mode = 0x7f010000;

		public static final int viewAbove = 0x7f010001;

		public static final int viewBehind = 0x7f010002;

		public static final int behindOffset = 0x7f010003;

		public static final int behindWidth = 0x7f010004;

		public static final int behindScrollScale = 0x7f010005;

		public static final int touchModeAbove = 0x7f010006;

		public static final int touchModeBehind = 0x7f010007;

		public static final int shadowDrawable = 0x7f010008;

		public static final int shadowWidth = 0x7f010009;

		public static final int fadeEnabled = 0x7f01000a;

		public static final int fadeDegree = 0x7f01000b;

		public static final int selectorEnabled = 0x7f01000c;

		public static final int selectorDrawable = 0x7f01000d;

	}

	public static final class color {
		public static final int red = 0x7f090000;

		public static final int white = 0x7f090001;

		public static final int black = 0x7f090002;

		public static final int gray = 0x7f090003;

		public static final int light_gray = 0x7f090004;

		public static final int light_blue = 0x7f090006;

		public static final int global_bg = 0x7f090005;

		public static final int blacktranslucent_background = 0x7f090007;

		public static final int gray_ccc = 0x7f090008;

		public static final int title_bg = 0x7f090009;

		public static final int title_bar_color = 0x7f09000a;

		public static final int player_color_subtitle = 0x7f09000b;

		public static final int video_title_color = 0x7f09000c;

		public static final int list_item_sel_bg = 0x7f09000d;

		public static final int bottom_text_color = 0x7f09000e;

	}

	public static final class dimen {
		public static final int title_bg_height = 0x7f0a0000;

		public static final int title_bar_center_font_width = 0x7f0a0001;

		public static final int space_mgr_notication_height = 0x7f0a0002;

		public static final int pull_refresh_view_height = 0x7f0a0003;

		public static final int slidingmenu_shadow_width = 0x7f0a0004;

		public static final int slidingmenu_offset = 0x7f0a0005;

		public static final int video_thumbnail_width = 0x7f0a0006;

		public static final int video_thumbnail_height = 0x7f0a0007;

		public static final int video_thumbnail_fh_width = 0x7f0a0008;

		public static final int video_thumbnail_fh_height = 0x7f0a0009;

		public static final int video_item_cache_below_img = 0x7f0a000a;

		public static final int switchview_width = 0x7f0a000b;

		public static final int switchview_height = 0x7f0a000c;

		public static final int text_size_least_small = 0x7f0a000d;

		public static final int text_size_small = 0x7f0a000e;

		public static final int text_size_mid = 0x7f0a000f;

		public static final int text_size_big = 0x7f0a0010;

		public static final int top_bar_padding = 0x7f0a0011;

		public static final int title_menu_left_padding = 0x7f0a0012;

	}

	public static final class drawable {
		public static final int mediacontroller_play_button = 0x7f020077;

		public static final int mediacontroller_pause_button = 0x7f020075;

		public static final int scrubber_control_selector_holo = 0x7f02007b;

		public static final int scrubber_control_normal = 0x7f02007a;

		public static final int scrubber_primary_holo = 0x7f02007c;

		public static final int scrubber_secondary_holo = 0x7f02007e;

		public static final int scrubber_progress_horizontal_holo_dark = 0x7f02007d;

		public static final int scrubber_track_holo_dark = 0x7f02007f;

		public static final int mediacontroller_play01 = 0x7f020076;

		public static final int mediacontroller_pause01 = 0x7f020074;

		public static final int transparent = 0x7f020087;

		public static final int title_line = 0x7f020086;

		public static final int pull_down_arrow = 0x7f020079;

		public static final int pb_horizontal = 0x7f020078;

		public static final int shadow_right = 0x7f020081;

		public static final int shadow_left = 0x7f020080;

		public static final int bg_btn_setting_space = 0x7f020005;

		public static final int bg_btn_setting_space_normal = 0x7f020006;

		public static final int bg_btn_setting_space_selected = 0x7f020007;

		public static final int img_delete = 0x7f02006b;

		public static final int bg_setting_item = 0x7f020019;

		public static final int input_border_normal = 0x7f020072;

		public static final int input_border_process = 0x7f020073;

		public static final int ic_item_right = 0x7f02003a;

		public static final int bg_global = 0x7f02000a;

		public static final int ic_launcher = 0x7f02003b;

		public static final int ic_check_nor = 0x7f020034;

		public static final int ic_check_sel = 0x7f020035;

		public static final int ic_video_play_back = 0x7f020067;

		public static final int ic_video_play_back_nor = 0x7f020068;

		public static final int ic_video_play_back_sel = 0x7f020069;

		public static final int ic_watch_count = 0x7f02006a;

		public static final int ic_checkbox = 0x7f020036;

		public static final int ic_splash_logo = 0x7f02005e;

		public static final int ic_splash_title = 0x7f02005f;

		public static final int app_splash = 0x7f020003;

		public static final int app_icon = 0x7f020000;

		public static final int ic_left_menu_home_nor = 0x7f020049;

		public static final int ic_left_menu_home_sel = 0x7f02004a;

		public static final int ic_left_menu_fav_nor = 0x7f020040;

		public static final int ic_left_menu_fav_sel = 0x7f020041;

		public static final int ic_left_menu_his_nor = 0x7f020046;

		public static final int ic_left_menu_his_sel = 0x7f020047;

		public static final int ic_left_menu_zerom_nor = 0x7f02004d;

		public static final int ic_left_menu_zerom_sel = 0x7f02004e;

		public static final int ic_left_menu_feedback_nor = 0x7f020043;

		public static final int ic_left_menu_feedback_sel = 0x7f020044;

		public static final int bg_sb_off = 0x7f020013;

		public static final int bg_sb_on = 0x7f020014;

		public static final int bg_sb_alpha = 0x7f020012;

		public static final int ic_mediacontroller_next = 0x7f020051;

		public static final int ic_mediacontroller_pre = 0x7f020052;

		public static final int shape_dialog = 0x7f020082;

		public static final int bg_video_item_normal = 0x7f020026;

		public static final int bg_video_item_selected = 0x7f020027;

		public static final int img_drag_back = 0x7f02006c;

		public static final int img_drag_forward = 0x7f02006d;

		public static final int bg_drag_shadow = 0x7f020009;

		public static final int app_splash_bg = 0x7f020004;

		public static final int input_border = 0x7f020071;

		public static final int bg_player_volume = 0x7f020011;

		public static final int bg_player_mute = 0x7f02000f;

		public static final int bg_player_darkness = 0x7f02000e;

		public static final int bg_player_brightness = 0x7f02000d;

		public static final int bg_player_pop = 0x7f020010;

		public static final int img_search = 0x7f020070;

		public static final int bg_search = 0x7f020015;

		public static final int bg_search_edit = 0x7f020016;

		public static final int bg_search_sel = 0x7f020018;

		public static final int bg_search_nor = 0x7f020017;

		public static final int bg_item_bw = 0x7f02000b;

		public static final int app_share_weixin = 0x7f020001;

		public static final int app_share_weixin_friend = 0x7f020002;

		public static final int ic_big_share = 0x7f02002f;

		public static final int ic_big_share_nor = 0x7f020030;

		public static final int ic_big_share_sel = 0x7f020031;

		public static final int ic_small_share = 0x7f02005b;

		public static final int ic_small_share_nor = 0x7f02005c;

		public static final int ic_small_share_sel = 0x7f02005d;

		public static final int ic_small_favorite_download = 0x7f020057;

		public static final int ic_small_favorite_foucs = 0x7f020058;

		public static final int ic_small_favorite_nor = 0x7f020059;

		public static final int ic_small_favorite_sel = 0x7f02005a;

		public static final int ic_correction_error = 0x7f020037;

		public static final int ic_correction_error_nor = 0x7f020038;

		public static final int ic_correction_error_sel = 0x7f020039;

		public static final int shape_tags = 0x7f020083;

		public static final int shape_tags_nor = 0x7f020084;

		public static final int shape_tags_sel = 0x7f020085;

		public static final int img_main_app = 0x7f02006e;

		public static final int img_main_app_install = 0x7f02006f;

		public static final int ic_big_favorite_sel = 0x7f02002e;

		public static final int ic_big_favorite_nor = 0x7f02002d;

		public static final int ic_big_favorite_foucs = 0x7f02002c;

		public static final int ic_un_cache = 0x7f020066;

		public static final int ic_cached_un_download = 0x7f020033;

		public static final int ic_cached = 0x7f020032;

		public static final int ic_big_favorite_download = 0x7f02002b;

		public static final int ic_big_favorite = 0x7f02002a;

		public static final int ic_small_favorite = 0x7f020056;

		public static final int bg_space_bar_exists = 0x7f02001a;

		public static final int bg_videoview_bottom_shape = 0x7f020029;

		public static final int ic_left_settings_nor = 0x7f02004f;

		public static final int ic_left_settings_sel = 0x7f020050;

		public static final int bg_left_menu_item = 0x7f02000c;

		public static final int ic_left_menu_app_nor = 0x7f02003d;

		public static final int ic_left_menu_app_sel = 0x7f02003e;

		public static final int ic_left_menu_app = 0x7f02003c;

		public static final int ic_left_menu_fav = 0x7f02003f;

		public static final int ic_left_menu_his = 0x7f020045;

		public static final int ic_left_menu_home = 0x7f020048;

		public static final int bg_video_loading = 0x7f020028;

		public static final int ic_left_menu_feedback = 0x7f020042;

		public static final int ic_left_menu_zerom = 0x7f02004c;

		public static final int ic_left_menu_settings = 0x7f02004b;

		public static final int bg_tips_settings = 0x7f020023;

		public static final int bg_tips_plays = 0x7f020022;

		public static final int bg_tips_wifi = 0x7f020024;

		public static final int bg_tips_non_wifi = 0x7f020021;

		public static final int bg_tag_orange = 0x7f02001d;

		public static final int bg_tag_pink = 0x7f02001e;

		public static final int bg_tag_blue = 0x7f02001b;

		public static final int bg_tag_green = 0x7f02001c;

		public static final int ic_title_settings_nor = 0x7f020061;

		public static final int ic_title_settings_sel = 0x7f020062;

		public static final int ic_title_toggle_nor = 0x7f020064;

		public static final int ic_title_toggle_sel = 0x7f020065;

		public static final int ic_mediacontroller_screen = 0x7f020053;

		public static final int ic_mediacontroller_to_big_screen = 0x7f020054;

		public static final int ic_mediacontroller_to_small_screen = 0x7f020055;

		public static final int bg_tag_purple = 0x7f02001f;

		public static final int bg_tag_red = 0x7f020020;

		public static final int bg_component_preesed = 0x7f020008;

		public static final int bg_video_item = 0x7f020025;

		public static final int ic_title_settings = 0x7f020060;

		public static final int ic_title_toggle = 0x7f020063;

		public static final int left_menu_item_bg = 0x7f020088;

	}

	public static final class id {
		public static final int main_radio = 0x7f080032;

		public static final int title_bar = 0x7f080031;

		public static final int base_title_bar = 0x7f080033;

		public static final int main_frame = 0x7f080034;

		public static final int smn_bar = 0x7f080035;

		public static final int mcw_play = 0x7f080036;

		public static final int iv_guide_main = 0x7f080037;

		public static final int video_view = 0x7f080038;

		public static final int tv_videoview_bg = 0x7f080039;

		public static final int iv_share = 0x7f08003b;

		public static final int iv_correction_error = 0x7f08003c;

		public static final int load_rate = 0x7f08003d;

		public static final int menu_right_frame = 0x7f08003e;

		public static final int iv_fav = 0x7f08003a;

		public static final int ll_space_bar = 0x7f080045;

		public static final int iv_small_fav = 0x7f080074;

		public static final int hsv_tags = 0x7f08006f;

		public static final int ll_tags = 0x7f080070;

		public static final int tv_duration = 0x7f08006c;

		public static final int v_mid_empty_divider = 0x7f08006e;

		public static final int video_title = 0x7f08006d;

		public static final int video_list_thumbnail = 0x7f08006b;

		public static final int v_bottom_right_empty_divider = 0x7f080072;

		public static final int iv_splash_bg = 0x7f08002e;

		public static final int tv_name = 0x7f08002f;

		public static final int tv_name_look = 0x7f080030;

		public static final int ll_volume_center = 0x7f08001f;

		public static final int iv_volume = 0x7f080020;

		public static final int tv_volume_percent = 0x7f080021;

		public static final int iv_brightness = 0x7f08001d;

		public static final int tv_brightness_percent = 0x7f08001e;

		public static final int ll_brightness = 0x7f08001c;

		public static final int ll_timing = 0x7f080018;

		public static final int iv_pre_play = 0x7f080015;

		public static final int iv_next_play = 0x7f080016;

		public static final int cb_play_error = 0x7f080022;

		public static final int cb_title_error = 0x7f080023;

		public static final int cb_cur_key_error = 0x7f080024;

		public static final int cb_video_error = 0x7f080025;

		public static final int cb_seekbar_error = 0x7f080026;

		public static final int et_other = 0x7f080027;

		public static final int pb_loading = 0x7f08002d;

		public static final int tv_tag = 0x7f08007c;

		public static final int sov_favorite_list = 0x7f080028;

		public static final int feed_back_content = 0x7f080029;

		public static final int feed_back_contact = 0x7f08002a;

		public static final int margin = 0x7f080002;

		public static final int right = 0x7f080001;

		public static final int left = 0x7f080000;

		public static final int selected_view = 0x7f080004;

		public static final int fullscreen = 0x7f080003;

		public static final int sov_history_list = 0x7f08002b;

		public static final int sov_home_list = 0x7f08002c;

		public static final int sov_zerom_list = 0x7f080067;

		public static final int sov_list = 0x7f08005f;

		public static final int tv_watch_count = 0x7f080077;

		public static final int v_bottom_left_empty_divider = 0x7f080075;

		public static final int ll_settings = 0x7f080051;

		public static final int rl_space = 0x7f08004d;

		public static final int tv_exists_len_title = 0x7f08004c;

		public static final int tv_zerom_len_title = 0x7f08004b;

		public static final int rl_zerom = 0x7f08004a;

		public static final int rl_small_share = 0x7f080071;

		public static final int iv_app_img = 0x7f080078;

		public static final int rl_small_fav = 0x7f080073;

		public static final int tv_ap_name = 0x7f080079;

		public static final int video_status_downloaded = 0x7f080076;

		public static final int tv_history_keyword = 0x7f08007a;

		public static final int img_delete = 0x7f08007b;

		public static final int rl_clean_zerom = 0x7f08005a;

		public static final int tv_zerom_len = 0x7f08005b;

		public static final int iv_drag_back = 0x7f080019;

		public static final int tv_drag_time = 0x7f08001a;

		public static final int iv_drag_forward = 0x7f08001b;

		public static final int slidingmenumain = 0x7f080087;

		public static final int rl_auto_download = 0x7f080052;

		public static final int sv_auto_download = 0x7f080053;

		public static final int rl_auto_play = 0x7f080054;

		public static final int sv_auto_play = 0x7f080055;

		public static final int rl_clean_his = 0x7f080056;

		public static final int tv_his_len = 0x7f080057;

		public static final int rl_clean_fav = 0x7f080058;

		public static final int tv_fav_len = 0x7f080059;

		public static final int tv_fav_len_title = 0x7f080049;

		public static final int tv_bar_fav_len = 0x7f080046;

		public static final int tv_bar_zero_len = 0x7f080047;

		public static final int tv_bar_exists_len = 0x7f080048;

		public static final int btn_search = 0x7f080040;

		public static final int pb_space = 0x7f08005c;

		public static final int btn_ad_install = 0x7f08000c;

		public static final int btn_reduce_space = 0x7f08004e;

		public static final int view_divider = 0x7f080050;

		public static final int btn_add_space = 0x7f08004f;

		public static final int include_ad = 0x7f08005e;

		public static final int tv_header_tip = 0x7f08005d;

		public static final int img_icon = 0x7f080069;

		public static final int video_title_layout = 0x7f08006a;

		public static final int title_left_rl = 0x7f080060;

		public static final int title_left_iv = 0x7f080061;

		public static final int title_left_tv = 0x7f080062;

		public static final int titleText = 0x7f080063;

		public static final int title_right_rl = 0x7f080064;

		public static final int title_right_iv = 0x7f080065;

		public static final int title_right_tv = 0x7f080066;

		public static final int tv_header_title = 0x7f080068;

		public static final int video_controller = 0x7f08000d;

		public static final int title_left_back = 0x7f08000e;

		public static final int mediacontroller_file_name = 0x7f08000f;

		public static final int mediacontroller_time_current = 0x7f080010;

		public static final int mediacontroller_time_total = 0x7f080011;

		public static final int mediacontroller_seekbar = 0x7f080012;

		public static final int mediacontroller_play_pause = 0x7f080013;

		public static final int mediacontroller_to_screen = 0x7f080014;

		public static final int lr_img_deal = 0x7f080006;

		public static final int down_img = 0x7f080007;

		public static final int down_tv = 0x7f080008;

		public static final int down_pb = 0x7f080009;

		public static final int img_ad = 0x7f08000a;

		public static final int tv_ad = 0x7f08000b;

		public static final int et_keyword = 0x7f08003f;

		public static final int v_history_area = 0x7f080041;

		public static final int fl_search_history = 0x7f080042;

		public static final int v_hot_area = 0x7f080043;

		public static final int fl_search_hot = 0x7f080044;

		public static final int more_search_keyword = 0x7f080005;

		public static final int fl_playview = 0x7f080017;

		public static final int menu_frame = 0x7f08007d;

		public static final int menu_frame_two = 0x7f08007e;

		public static final int head_contentLayout = 0x7f080081;

		public static final int head_arrowImageView = 0x7f080082;

		public static final int head_progressBar = 0x7f080083;

		public static final int head_tipsTextView = 0x7f080084;

		public static final int head_error_layout = 0x7f080085;

		public static final int head_errorTipsTextView = 0x7f080086;

		public static final int pulldown_footer_text = 0x7f08007f;

		public static final int pulldown_footer_loading = 0x7f080080;

	}

	public static final class layout {
		public static final int download_notification = 0x7f030000;

		public static final int mediacontroller = 0x7f03001b;

		public static final int layer_main_frame = 0x7f03000b;

		public static final int layer_title_bar = 0x7f030013;

		public static final int layer_init = 0x7f030009;

		public static final int include_install_main_app = 0x7f030001;

		public static final int list_item_left_app = 0x7f030018;

		public static final int layer_correction = 0x7f030004;

		public static final int layer_left_menu = 0x7f03000a;

		public static final int list_item_tag = 0x7f03001a;

		public static final int layer_play = 0x7f03000c;

		public static final int layer_feedback = 0x7f030006;

		public static final int include_mediacontroller = 0x7f030002;

		public static final int pull_down_footer = 0x7f03001e;

		public static final int layer_settings = 0x7f03000f;

		public static final int list_item_home = 0x7f030017;

		public static final int layer_home_list = 0x7f030008;

		public static final int list_adapter_header = 0x7f030015;

		public static final int list_item_search_history = 0x7f030019;

		public static final int menu_frame = 0x7f03001c;

		public static final int slidingmenumain = 0x7f030020;

		public static final int layer_tagsreach_result = 0x7f030012;

		public static final int layer_space_mgr_notification = 0x7f030010;

		public static final int layer_zerom_list = 0x7f030014;

		public static final int include_play = 0x7f030003;

		public static final int menu_frame_two = 0x7f03001d;

		public static final int layer_search = 0x7f03000e;

		public static final int pull_down_header = 0x7f03001f;

		public static final int layer_sureface_empty = 0x7f030011;

		public static final int layer_history_list = 0x7f030007;

		public static final int layer_favorite_list = 0x7f030005;

		public static final int layer_right_menu = 0x7f03000d;

		public static final int list_item_apps = 0x7f030016;

	}

	public static final class string {
		public static final int vitamio_library_app_name = 0x7f060000;

		public static final int vitamio_init_decoders = 0x7f060001;

		public static final int permission_group_tools_label = 0x7f060002;

		public static final int permission_group_tools_description = 0x7f060003;

		public static final int permission_receive_messages_label = 0x7f060004;

		public static final int permission_receive_messages_description = 0x7f060005;

		public static final int permission_write_providers_label = 0x7f060006;

		public static final int permission_write_providers_description = 0x7f060007;

		public static final int VideoView_error_title = 0x7f060008;

		public static final int VideoView_error_text_invalid_progressive_playback = 0x7f060009;

		public static final int VideoView_error_text_unknown = 0x7f06000a;

		public static final int VideoView_error_button = 0x7f06000b;

		public static final int mediacontroller_play_pause = 0x7f06000c;

		public static final int app_name = 0x7f06000d;

		public static final int app_about_content = 0x7f06000e;

		public static final int app_home = 0x7f06000f;

		public static final int app_0M = 0x7f060010;

		public static final int app_fav = 0x7f060011;

		public static final int app_history = 0x7f060012;

		public static final int app_feedback = 0x7f060013;

		public static final int app_dafen = 0x7f060014;

		public static final int app_about = 0x7f060015;

		public static final int app_settings = 0x7f060016;

		public static final int app_send = 0x7f060017;

		public static final int action_edit = 0x7f060018;

		public static final int action_clear = 0x7f060019;

		public static final int action_confirm = 0x7f06001a;

		public static final int action_cancel = 0x7f06001b;

		public static final int action_del_videos = 0x7f06001c;

		public static final int action_del_all = 0x7f06001d;

		public static final int action_search = 0x7f06001e;

		public static final int empty_data = 0x7f060020;

		public static final int net_error = 0x7f06001f;

		public static final int init_decoders = 0x7f060021;

		public static final int tab_label_home = 0x7f060022;

		public static final int tab_label_0m = 0x7f060023;

		public static final int tab_label_fav = 0x7f060024;

		public static final int tab_label_history = 0x7f060025;

		public static final int tab_label_settings = 0x7f060026;

		public static final int tab_label_feedback = 0x7f060027;

		public static final int pull_or_click_load_more = 0x7f060028;

		public static final int pull_to_refresh_pull_label = 0x7f060029;

		public static final int pull_to_refresh_release_label = 0x7f06002a;

		public static final int pull_to_refresh_refreshing_label = 0x7f06002b;

		public static final int update_failure = 0x7f06002c;

		public static final int update_success = 0x7f06002d;

		public static final int downloading = 0x7f06002e;

		public static final int content_can_not_empty = 0x7f06002f;

		public static final int contact_can_not_empty = 0x7f060030;

		public static final int contact_bad_format = 0x7f060031;

		public static final int expand_more = 0x7f060032;

		public static final int collapse_more = 0x7f060033;

		public static final int search_vido = 0x7f060034;

		public static final int search_history = 0x7f060035;

		public static final int search_hot_words = 0x7f060036;

		public static final int ad_app_name = 0x7f060037;

	}

	public static final class raw {
		public static final int libarm = 0x7f050000;

	}

	public static final class style {
		public static final int MediaController_SeekBar = 0x7f070000;

		public static final int MediaController_Text = 0x7f070001;

		public static final int FullScreenTheme = 0x7f070002;

		public static final int MainTheme = 0x7f070003;

		public static final int video_title_small = 0x7f070005;

		public static final int activityLeftAnimation = 0x7f070004;

		public static final int item_secondary_text = 0x7f070006;

		public static final int left_menu_tab = 0x7f070007;

		public static final int setting_space_font = 0x7f070008;

		public static final int style_setting_item = 0x7f070009;

		public static final int MyListView = 0x7f07000a;

	}

	public static final class anim {
		public static final int anim_zoom_in = 0x7f040000;

		public static final int anim_zoom_out = 0x7f040001;

		public static final int push_left_in = 0x7f040002;

		public static final int push_left_out = 0x7f040003;

		public static final int push_right_in = 0x7f040004;

		public static final int push_right_out = 0x7f040005;

		public static final int slide_in_top = 0x7f040006;

		public static final int slide_out_top = 0x7f040007;

	}

	public static final class styleable {
		public static final int[] SlidingMenu = {
			0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003,
			0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007,
			0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
			0x7f01000c, 0x7f01000d
		};
		public static final int SlidingMenu_mode = 0;
		public static final int SlidingMenu_viewAbove = 1;
		public static final int SlidingMenu_viewBehind = 2;
		public static final int SlidingMenu_behindOffset = 3;
		public static final int SlidingMenu_behindWidth = 4;
		public static final int SlidingMenu_behindScrollScale = 5;
		public static final int SlidingMenu_touchModeAbove = 6;
		public static final int SlidingMenu_touchModeBehind = 7;
		public static final int SlidingMenu_shadowDrawable = 8;
		public static final int SlidingMenu_shadowWidth = 9;
		public static final int SlidingMenu_fadeEnabled = 10;
		public static final int SlidingMenu_fadeDegree = 11;
		public static final int SlidingMenu_selectorEnabled = 12;
		public static final int SlidingMenu_selectorDrawable = 13;
	}
}
