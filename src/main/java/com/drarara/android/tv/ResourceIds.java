/*
 * Gives each string resource name a fixed int, with related entries grouped by prefix; the class
 * has no state or behavior beyond these constants. Every field is a static final int set from a
 * literal, so the Java compiler copies the value into each class that reads it. Editing a number
 * here therefore does not reach already-compiled callers until they are rebuilt. Nothing in the
 * class ties a literal to the ids the resource build assigns, so any match between them is kept by
 * hand.
 */
package com.drarara.android.tv;

/**
 * String resource identifiers.
 */
public final class ResourceIds
{
    /**
     * The common_google_play_services_ strings and the two common_signin_ strings take the lowest
     * values, 2131296256 through 2131296280, each one above the line before. Across the whole
     * class every value from 2131296256 to 2131296467 is used exactly once: 212 constants for 212
     * numbers, so no two names share an id and there is no gap.
     */
    public static final int common_google_play_services_notification_ticker = 2131296256;
    public static final int common_google_play_services_notification_needs_installation_title = 2131296257;
    public static final int common_google_play_services_notification_needs_update_title = 2131296258;
    public static final int common_google_play_services_needs_enabling_title = 2131296259;
    public static final int common_google_play_services_error_notification_requested_by_msg = 2131296260;
    public static final int common_google_play_services_install_title = 2131296261;
    public static final int common_google_play_services_install_text_phone = 2131296262;
    public static final int common_google_play_services_install_text_tablet = 2131296263;
    public static final int common_google_play_services_install_button = 2131296264;
    public static final int common_google_play_services_enable_title = 2131296265;
    public static final int common_google_play_services_enable_text = 2131296266;
    public static final int common_google_play_services_enable_button = 2131296267;
    public static final int common_google_play_services_update_title = 2131296268;
    public static final int common_google_play_services_update_text = 2131296269;
    public static final int common_google_play_services_network_error_title = 2131296270;
    public static final int common_google_play_services_network_error_text = 2131296271;
    public static final int common_google_play_services_invalid_account_title = 2131296272;
    public static final int common_google_play_services_invalid_account_text = 2131296273;
    public static final int common_google_play_services_unknown_issue = 2131296274;
    public static final int common_google_play_services_unsupported_title = 2131296275;
    public static final int common_google_play_services_unsupported_text = 2131296276;
    public static final int common_google_play_services_unsupported_date_text = 2131296277;
    public static final int common_google_play_services_update_button = 2131296278;
    public static final int common_signin_button_text = 2131296279;
    public static final int common_signin_button_text_long = 2131296280;
    /**
     * wallet_buy_button_place_holder sits alone between groups, and its 2131296281 follows
     * directly on common_signin_button_text_long. The prefixes share one running sequence rather
     * than each starting its own.
     */
    public static final int wallet_buy_button_place_holder = 2131296281;
    /**
     * The abc_ entries continue in declaration order from 2131296282 to 2131296294. The next
     * number, 2131296295, is not on the following line but on mr_system_route_name, the fifth mr_
     * entry.
     */
    public static final int abc_action_mode_done = 2131296282;
    public static final int abc_action_bar_home_description = 2131296283;
    public static final int abc_action_bar_up_description = 2131296284;
    public static final int abc_action_menu_overflow_description = 2131296285;
    public static final int abc_searchview_description_search = 2131296286;
    public static final int abc_searchview_description_query = 2131296287;
    public static final int abc_searchview_description_clear = 2131296288;
    public static final int abc_searchview_description_submit = 2131296289;
    public static final int abc_searchview_description_voice = 2131296290;
    public static final int abc_activitychooserview_choose_application = 2131296291;
    public static final int abc_activity_chooser_view_see_all = 2131296292;
    public static final int abc_shareactionprovider_share_with_application = 2131296293;
    public static final int abc_shareactionprovider_share_with = 2131296294;

    /**
     * The six mr_ entries fill 2131296295 to 2131296300 but out of declaration order.
     * mr_system_route_name and mr_user_route_category_name hold the two lowest values, this entry
     * holds 2131296298, and mr_media_route_controller_disconnect holds the highest. Code reading
     * them must go by name, since ids here do not rise with position in the file.
     */
    public static final int mr_media_route_chooser_title = 2131296298;
    public static final int mr_media_route_button_content_description = 2131296297;
    public static final int mr_media_route_controller_disconnect = 2131296300;
    public static final int mr_media_route_chooser_searching = 2131296299;
    public static final int mr_system_route_name = 2131296295;
    public static final int mr_user_route_category_name = 2131296296;
    /**
     * The connect_sdk_ entries return to strict order, 2131296301 through 2131296305, one apart;
     * the blank lines between them play no part in the numbering.
     */
    public static final int connect_sdk_picker_select_device = 2131296301;

    public static final int connect_sdk_pairing_simple_title_tv = 2131296302;

    public static final int connect_sdk_pairing_simple_prompt_tv = 2131296303;

    public static final int connect_sdk_pairing_pin_prompt_tv = 2131296304;

    public static final int connect_sdk_connection_failed = 2131296305;

    /**
     * The com_facebook_ entries run from 2131296306 to 2131296330 with one exception: the log-in
     * button name holds 2131296308, while the log-out button name, declared after it, holds
     * 2131296307. From com_facebook_loginview_logged_in_as onward, each value is again one more
     * than the line above.
     */
    public static final int com_facebook_dialogloginactivity_ok_button = 2131296306;
    public static final int com_facebook_loginview_log_in_button = 2131296308;
    public static final int com_facebook_loginview_log_out_button = 2131296307;
    public static final int com_facebook_loginview_logged_in_as = 2131296309;
    public static final int com_facebook_loginview_logged_in_using_facebook = 2131296310;
    public static final int com_facebook_loginview_log_out_action = 2131296311;
    public static final int com_facebook_loginview_cancel_action = 2131296312;
    public static final int com_facebook_logo_content_description = 2131296313;
    public static final int com_facebook_usersettingsfragment_log_in_button = 2131296314;
    public static final int com_facebook_usersettingsfragment_logged_in = 2131296315;
    public static final int com_facebook_usersettingsfragment_not_logged_in = 2131296316;
    public static final int com_facebook_placepicker_subtitle_format = 2131296317;
    public static final int com_facebook_placepicker_subtitle_catetory_only_format = 2131296318;
    public static final int com_facebook_placepicker_subtitle_were_here_only_format = 2131296319;
    public static final int com_facebook_picker_done_button_text = 2131296320;
    public static final int com_facebook_choose_friends = 2131296321;
    public static final int com_facebook_nearby = 2131296322;
    public static final int com_facebook_loading = 2131296323;
    public static final int com_facebook_internet_permission_error_title = 2131296324;
    public static final int com_facebook_internet_permission_error_message = 2131296325;
    public static final int com_facebook_requesterror_web_login = 2131296326;
    public static final int com_facebook_requesterror_relogin = 2131296327;
    public static final int com_facebook_requesterror_password_changed = 2131296328;
    public static final int com_facebook_requesterror_reconnect = 2131296329;
    public static final int com_facebook_requesterror_permissions = 2131296330;

    /**
     * app_name opens the application's own strings, which run unbroken from 2131296331 here to
     * 2131296467 on the last line. Within this block every value is exactly one above its
     * predecessor.
     */
    public static final int app_name = 2131296331;
    public static final int onair_site_home = 2131296332;
    public static final int create_account = 2131296333;
    public static final int facebook = 2131296334;
    public static final int google = 2131296335;
    public static final int login_f_g_tip = 2131296336;
    public static final int login_divider = 2131296337;
    public static final int email_hint = 2131296338;
    public static final int email_valid = 2131296339;
    public static final int email_invalid = 2131296340;
    public static final int password_hint = 2131296341;
    public static final int password_confirm_hint = 2131296342;
    public static final int pwd_weak = 2131296343;
    public static final int pwd_okay = 2131296344;
    public static final int pwd_strong = 2131296345;
    public static final int pwd_not_matched = 2131296346;
    public static final int pwd_matched = 2131296347;
    public static final int name_hint = 2131296348;
    public static final int forgot_password = 2131296349;
    public static final int login = 2131296350;
    public static final int dlg_google_accounts_title = 2131296351;
    public static final int signin_by_facebook = 2131296352;
    public static final int signin_by_google = 2131296353;
    public static final int sign_up_now = 2131296354;
    public static final int terms_of_use = 2131296355;
    public static final int login_with_email = 2131296356;
    /**
     * The three welcome_text_ entries are consecutive, 2131296357 to 2131296359, and are separate
     * from the welcome_screen_ main and sub texts declared much further down.
     */
    public static final int welcome_text_01 = 2131296357;
    public static final int welcome_text_02 = 2131296358;
    public static final int welcome_text_03 = 2131296359;
    public static final int sign_up_why = 2131296360;
    public static final int dlg_sign_up_why_msg = 2131296361;
    public static final int forgot_password_title = 2131296362;
    public static final int forgot_password_tip = 2131296363;
    public static final int send_reset_password = 2131296364;
    public static final int reset_password_sent_success = 2131296365;
    public static final int ok = 2131296366;
    public static final int retry = 2131296367;
    public static final int close = 2131296368;
    public static final int done = 2131296369;
    /**
     * Each dialog title in this stretch is declared directly before its message and holds the
     * value one lower. For example, conn_speed_dlg_title is 2131296374 and conn_speed_dlg_msg is
     * 2131296375. The pattern holds from this pair down to dlg_play_services_not_supported, with
     * data_warning_dlf_neg_btn the only extra entry between pairs.
     */
    public static final int dlg_logout_title = 2131296370;
    public static final int login_out_dlg_msg = 2131296371;
    public static final int auth_dlg_title = 2131296372;
    public static final int auth_dlg_msg = 2131296373;
    public static final int conn_speed_dlg_title = 2131296374;
    public static final int conn_speed_dlg_msg = 2131296375;
    public static final int server_error_dlg_title = 2131296376;
    public static final int server_error_dlg_msg = 2131296377;
    public static final int data_warning_dlg_title = 2131296378;
    public static final int data_warning_dlg_msg = 2131296379;
    public static final int data_warning_dlf_neg_btn = 2131296380;
    public static final int dlg_remote_login_fail_title = 2131296381;
    public static final int dlg_remote_login_fail_msg = 2131296382;
    public static final int dlg_qr_code_read_failed_title = 2131296383;
    public static final int dlg_qr_code_read_failed_msg = 2131296384;
    public static final int dlg_play_services_not_supported_title = 2131296385;
    public static final int dlg_play_services_not_supported_msg = 2131296386;
    public static final int remote_device_logout = 2131296387;
    public static final int remote_device_login = 2131296388;
    public static final int slow_conn_speed = 2131296389;
    public static final int song_play_failed = 2131296390;
    public static final int song_play_failed_10_times = 2131296391;
    public static final int logged_out_ignore_action = 2131296392;
    public static final int remote_login_failed = 2131296393;
    public static final int fb_post_success = 2131296394;
    public static final int fb_post_cancel = 2131296395;
    public static final int fb_post_error = 2131296396;
    /**
     * The five aerc_ entries sit on consecutive values, 2131296397 to 2131296401, and are followed
     * directly by no_internet_connection at 2131296402.
     */
    public static final int aerc_authentication_failed = 2131296397;
    public static final int aerc_failed = 2131296398;
    public static final int aerc_no_auth_token = 2131296399;
    public static final int aerc_no_cookie = 2131296400;
    public static final int aerc_no_network = 2131296401;
    public static final int no_internet_connection = 2131296402;
    public static final int error_communicating_with_server = 2131296403;
    public static final int dlg_offline_auto_dismiss_msg = 2131296404;
    public static final int error_connecting_to_the_internet = 2131296405;
    public static final int error_google_auth_not_supported = 2131296406;
    public static final int internet_conn_error = 2131296407;
    public static final int error_wrong_credentials = 2131296408;
    public static final int error_empty_field = 2131296409;
    public static final int cover_image_desc = 2131296410;
    public static final int ic_onair_logo_desc = 2131296411;
    public static final int ic_play_pause_desc = 2131296412;
    public static final int ic_play_previous_desc = 2131296413;
    public static final int ic_play_next_desc = 2131296414;
    public static final int ic_notif_close_desc = 2131296415;
    /**
     * The ga_ entries form runs by kind. There are two screen names at 2131296416 and 2131296417,
     * six ga_category_ ids at 2131296418 to 2131296423, nine ga_action_ ids at 2131296424 to
     * 2131296432 and nine ga_label_ ids at 2131296433 to 2131296441.
     */
    public static final int ga_welcome_screen_name = 2131296416;
    public static final int ga_player_screen_name = 2131296417;
    public static final int ga_category_startup = 2131296418;
    public static final int ga_category_backend = 2131296419;
    public static final int ga_category_android = 2131296420;
    public static final int ga_category_googletv = 2131296421;
    public static final int ga_category_firetv = 2131296422;
    public static final int ga_category_ouya = 2131296423;
    public static final int ga_action_sign_up = 2131296424;
    public static final int ga_action_login = 2131296425;
    public static final int ga_action_logout = 2131296426;
    public static final int ga_action_qr_code_read = 2131296427;
    public static final int ga_action_play = 2131296428;
    public static final int ga_action_pause = 2131296429;
    public static final int ga_action_play_next = 2131296430;
    public static final int ga_action_play_previous = 2131296431;
    public static final int ga_action_shuffle = 2131296432;
    public static final int ga_label_onair = 2131296433;
    public static final int ga_label_google = 2131296434;
    public static final int ga_label_fb = 2131296435;
    public static final int ga_label_remote = 2131296436;
    public static final int ga_label_success = 2131296437;
    public static final int ga_label_fail = 2131296438;
    public static final int ga_label_notification = 2131296439;
    public static final int ga_label_widget = 2131296440;
    public static final int ga_label_remote_control_client = 2131296441;
    public static final int next = 2131296442;
    public static final int back = 2131296443;
    public static final int normal_login_btn = 2131296444;
    /**
     * The welcome_screen_ texts interleave main and sub per screen, so screen n's main text is
     * 2131296443 + 2n and its sub text is one more. For n = 2 that gives 2131296447 and
     * 2131296448, matching welcome_screen_2_main_txt and welcome_screen_2_sub_txt.
     */
    public static final int welcome_screen_1_main_txt = 2131296445;
    public static final int welcome_screen_1_sub_txt = 2131296446;
    public static final int welcome_screen_2_main_txt = 2131296447;
    public static final int welcome_screen_2_sub_txt = 2131296448;
    public static final int welcome_screen_3_main_txt = 2131296449;
    public static final int welcome_screen_3_sub_txt = 2131296450;
    public static final int next_songs_to_play = 2131296451;
    public static final int streaming_to = 2131296452;
    /**
     * Button and message strings for the same control are not a fixed distance apart. prev_song_bt
     * at 2131296454 to prev_song_msg at 2131296461 is 7, but volume_bt at 2131296457 to
     * volume_down_msg at 2131296463 is 6. play_pause_bt pairs with two messages, pause_msg and
     * play_msg, and exit_bt has no _msg entry.
     */
    public static final int play_pause_bt = 2131296453;
    public static final int prev_song_bt = 2131296454;
    public static final int next_song_bt = 2131296455;
    public static final int exit_bt = 2131296456;
    public static final int volume_bt = 2131296457;
    public static final int backend_service_not_initialized = 2131296458;
    public static final int pause_msg = 2131296459;
    public static final int play_msg = 2131296460;
    public static final int prev_song_msg = 2131296461;
    public static final int next_song_msg = 2131296462;
    public static final int volume_down_msg = 2131296463;
    public static final int volume_up_msg = 2131296464;
    public static final int qr_code_desc = 2131296465;
    /**
     * These two ga_ entries are declared last and take the two highest values, 2131296466 and
     * 2131296467. As a result, neither the ga_category_ nor the ga_label_ values form a single
     * contiguous range.
     */
    public static final int ga_category_device_name = 2131296466;
    public static final int ga_label_controller = 2131296467;


}
