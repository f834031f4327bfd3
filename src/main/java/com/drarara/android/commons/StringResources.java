/*
 * Republishes a fixed set of int values under one class: each public static final field is set by
 * reading the R.string member of the same name, and the class has no methods beyond its
 * constructor and no state that changes after it is initialized. Callers read the fields directly,
 * so no call order applies. Comment headings and blank lines group the fields but mean nothing to
 * Java. Adding, renaming or removing an R.string member means editing the matching line here,
 * because each initializer names that member and the build fails if it is gone.
 */
package com.drarara.android.commons;

/**
 * Static string resource fields collected from R.
 */
public final class StringResources {

    // Support library
    public static final int abc_action_bar_home_description = R.string.abc_action_bar_home_description;
    /**
     * Like every field in this class, this holds exactly the int found in the R.string member it
     * names, so comparing the two with == is true and either can be passed wherever the other is
     * accepted.
     */
    public static final int abc_action_bar_up_description = R.string.abc_action_bar_up_description;
    public static final int abc_action_menu_overflow_description = R.string.abc_action_menu_overflow_description;
    public static final int abc_action_mode_done = R.string.abc_action_mode_done;
    public static final int abc_activity_chooser_view_see_all = R.string.abc_activity_chooser_view_see_all;
    /**
     * Each field name copies its R.string member letter for letter, so one text search finds both
     * the source and this copy; keeping that one-to-one naming is what lets a maintainer check an
     * entry at a glance.
     */
    public static final int abc_activitychooserview_choose_application = R.string.abc_activitychooserview_choose_application;
    public static final int abc_searchview_description_clear = R.string.abc_searchview_description_clear;
    public static final int abc_searchview_description_query = R.string.abc_searchview_description_query;
    public static final int abc_searchview_description_search = R.string.abc_searchview_description_search;
    public static final int abc_searchview_description_submit = R.string.abc_searchview_description_submit;
    public static final int abc_searchview_description_voice = R.string.abc_searchview_description_voice;
    public static final int abc_shareactionprovider_share_with = R.string.abc_shareactionprovider_share_with;
    /**
     * The support-library run ends here; nothing in Java ties these thirteen fields together
     * beyond their shared prefix and the heading above.
     */
    public static final int abc_shareactionprovider_share_with_application = R.string.abc_shareactionprovider_share_with_application;

    // Facebook SDK
    public static final int com_facebook_choose_friends = R.string.com_facebook_choose_friends;
    /**
     * The com_facebook_ prefix is kept whole in the field name rather than shortened, so the field
     * and its R.string member stay textually identical.
     */
    public static final int com_facebook_dialogloginactivity_ok_button = R.string.com_facebook_dialogloginactivity_ok_button;
    public static final int com_facebook_internet_permission_error_message = R.string.com_facebook_internet_permission_error_message;
    public static final int com_facebook_internet_permission_error_title = R.string.com_facebook_internet_permission_error_title;
    public static final int com_facebook_loading = R.string.com_facebook_loading;
    public static final int com_facebook_loginview_cancel_action = R.string.com_facebook_loginview_cancel_action;
    public static final int com_facebook_loginview_log_in_button = R.string.com_facebook_loginview_log_in_button;
    public static final int com_facebook_loginview_log_out_action = R.string.com_facebook_loginview_log_out_action;
    public static final int com_facebook_loginview_log_out_button = R.string.com_facebook_loginview_log_out_button;
    public static final int com_facebook_loginview_logged_in_as = R.string.com_facebook_loginview_logged_in_as;
    public static final int com_facebook_loginview_logged_in_using_facebook = R.string.com_facebook_loginview_logged_in_using_facebook;
    public static final int com_facebook_logo_content_description = R.string.com_facebook_logo_content_description;
    public static final int com_facebook_nearby = R.string.com_facebook_nearby;
    public static final int com_facebook_picker_done_button_text = R.string.com_facebook_picker_done_button_text;
    /**
     * This name must stay exactly as it is spelled in R.string; changing only one side makes this
     * initializer fail to compile.
     */
    public static final int com_facebook_placepicker_subtitle_catetory_only_format = R.string.com_facebook_placepicker_subtitle_catetory_only_format;
    public static final int com_facebook_placepicker_subtitle_format = R.string.com_facebook_placepicker_subtitle_format;
    /**
     * The three placepicker subtitle fields are separate ints; picking among them is left to the
     * caller, since this class holds no logic that chooses one.
     */
    public static final int com_facebook_placepicker_subtitle_were_here_only_format = R.string.com_facebook_placepicker_subtitle_were_here_only_format;
    public static final int com_facebook_requesterror_password_changed = R.string.com_facebook_requesterror_password_changed;
    public static final int com_facebook_requesterror_permissions = R.string.com_facebook_requesterror_permissions;
    public static final int com_facebook_requesterror_reconnect = R.string.com_facebook_requesterror_reconnect;
    public static final int com_facebook_requesterror_relogin = R.string.com_facebook_requesterror_relogin;
    public static final int com_facebook_requesterror_web_login = R.string.com_facebook_requesterror_web_login;
    public static final int com_facebook_usersettingsfragment_log_in_button = R.string.com_facebook_usersettingsfragment_log_in_button;
    public static final int com_facebook_usersettingsfragment_logged_in = R.string.com_facebook_usersettingsfragment_logged_in;
    public static final int com_facebook_usersettingsfragment_not_logged_in = R.string.com_facebook_usersettingsfragment_not_logged_in;

    // Google Play services
    public static final int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
    /**
     * The enable, install, update and error entries below come in text, title and button forms as
     * separate fields; each must be read on its own, as nothing here pairs a title with its text.
     */
    public static final int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
    public static final int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
    public static final int common_google_play_services_error_notification_requested_by_msg = R.string.common_google_play_services_error_notification_requested_by_msg;
    public static final int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
    /**
     * Phone and tablet variants are two distinct fields; deciding which to use falls to the
     * caller, as this class never inspects the device.
     */
    public static final int common_google_play_services_install_text_phone = R.string.common_google_play_services_install_text_phone;
    public static final int common_google_play_services_install_text_tablet = R.string.common_google_play_services_install_text_tablet;
    public static final int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
    public static final int common_google_play_services_invalid_account_text = R.string.common_google_play_services_invalid_account_text;
    public static final int common_google_play_services_invalid_account_title = R.string.common_google_play_services_invalid_account_title;
    public static final int common_google_play_services_needs_enabling_title = R.string.common_google_play_services_needs_enabling_title;
    public static final int common_google_play_services_network_error_text = R.string.common_google_play_services_network_error_text;
    public static final int common_google_play_services_network_error_title = R.string.common_google_play_services_network_error_title;
    public static final int common_google_play_services_notification_needs_installation_title = R.string.common_google_play_services_notification_needs_installation_title;
    public static final int common_google_play_services_notification_needs_update_title = R.string.common_google_play_services_notification_needs_update_title;
    public static final int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
    public static final int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
    public static final int common_google_play_services_unsupported_date_text = R.string.common_google_play_services_unsupported_date_text;
    public static final int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
    public static final int common_google_play_services_unsupported_title = R.string.common_google_play_services_unsupported_title;
    public static final int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
    public static final int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
    public static final int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
    public static final int common_signin_button_text = R.string.common_signin_button_text;
    public static final int common_signin_button_text_long = R.string.common_signin_button_text_long;
    /**
     * The heading above groups by placement only: this entry lacks the common_ prefix of its
     * neighbours but is read the same way, straight from the R.string member of the same name.
     */
    public static final int wallet_buy_button_place_holder = R.string.wallet_buy_button_place_holder;

    // Connect SDK
    public static final int connect_sdk_connection_failed = R.string.connect_sdk_connection_failed;
    /**
     * The two pairing prompts and the title are independent values; a caller showing a pairing
     * dialog has to fetch the title and the chosen prompt separately.
     */
    public static final int connect_sdk_pairing_pin_prompt_tv = R.string.connect_sdk_pairing_pin_prompt_tv;
    public static final int connect_sdk_pairing_simple_prompt_tv = R.string.connect_sdk_pairing_simple_prompt_tv;
    public static final int connect_sdk_pairing_simple_title_tv = R.string.connect_sdk_pairing_simple_title_tv;
    public static final int connect_sdk_picker_select_device = R.string.connect_sdk_picker_select_device;

    // Media router
    public static final int mr_media_route_button_content_description = R.string.mr_media_route_button_content_description;
    public static final int mr_media_route_chooser_searching = R.string.mr_media_route_chooser_searching;
    public static final int mr_media_route_chooser_title = R.string.mr_media_route_chooser_title;
    public static final int mr_media_route_controller_disconnect = R.string.mr_media_route_controller_disconnect;
    public static final int mr_system_route_name = R.string.mr_system_route_name;
    /**
     * Each field in this run reads only R.string and never another field of this class, so the
     * order of declarations has no effect on the values.
     */
    public static final int mr_user_route_category_name = R.string.mr_user_route_category_name;

    /**
     * The entries from here on have no heading; blank lines alone separate runs, and moving a line
     * within the class changes nothing at run time.
     */
    public static final int app_name = R.string.app_name;
    public static final int onair_site_home = R.string.onair_site_home;
    public static final int create_account = R.string.create_account;
    public static final int facebook = R.string.facebook;
    public static final int google = R.string.google;
    public static final int login_f_g_tip = R.string.login_f_g_tip;
    public static final int login_divider = R.string.login_divider;
    public static final int email_valid = R.string.email_valid;
    /**
     * email_valid and email_invalid are two unrelated ints; mapping a validation result to one of
     * them is done by callers.
     */
    public static final int email_invalid = R.string.email_invalid;
    public static final int pwd_weak = R.string.pwd_weak;
    public static final int pwd_okay = R.string.pwd_okay;
    /**
     * The weak, okay and strong entries are three plain fields, not an ordered type, so comparing
     * them with < or > says nothing about strength.
     */
    public static final int pwd_strong = R.string.pwd_strong;
    public static final int pwd_not_matched = R.string.pwd_not_matched;
    /**
     * The matched and not-matched pair work like the e-mail pair above: two values, with the
     * choice made outside this class.
     */
    public static final int pwd_matched = R.string.pwd_matched;
    public static final int name_hint = R.string.name_hint;
    public static final int login = R.string.login;
    public static final int login_with_email = R.string.login_with_email;
    public static final int terms_of_use = R.string.terms_of_use;
    public static final int password_hint = R.string.password_hint;
    public static final int password_confirm_hint = R.string.password_confirm_hint;
    public static final int forgot_password = R.string.forgot_password;
    public static final int email_hint = R.string.email_hint;
    public static final int signin_by_facebook = R.string.signin_by_facebook;
    public static final int signin_by_google = R.string.signin_by_google;
    public static final int dlg_google_accounts_title = R.string.dlg_google_accounts_title;
    public static final int sign_up_now = R.string.sign_up_now;

    /**
     * The three welcome fields are independent rather than an array, so any code that steps
     * through them must list each one; a fourth text needs both a new field here and that code
     * updated.
     */
    public static final int welcome_text_01 = R.string.welcome_text_01;
    public static final int welcome_text_02 = R.string.welcome_text_02;
    public static final int welcome_text_03 = R.string.welcome_text_03;

    public static final int sign_up_why = R.string.sign_up_why;
	
	/**
	 * Tab indentation on this and later lines is only whitespace; it places the field in no group.
	 */
	public static final int dlg_sign_up_why_msg = R.string.dlg_sign_up_why_msg;
    public static final int forgot_password_title = R.string.forgot_password_title;
    public static final int forgot_password_tip = R.string.forgot_password_tip;
    public static final int send_reset_password = R.string.send_reset_password;
    public static final int ok = R.string.ok;
    public static final int retry = R.string.retry;
    /**
     * These three short names are class members like the rest; a static import of StringResources
     * brings them into scope under those bare names, which can clash with local names such as ok
     * or close in the importing code.
     */
    public static final int close = R.string.close;


	public static final int dlg_logout_title = R.string.dlg_logout_title;
	public static final int auth_dlg_title = R.string.auth_dlg_title;
	public static final int auth_dlg_msg = R.string.auth_dlg_msg;
	public static final int conn_speed_dlg_title = R.string.conn_speed_dlg_title;
	public static final int conn_speed_dlg_msg = R.string.conn_speed_dlg_msg;
	public static final int server_error_dlg_title = R.string.server_error_dlg_title;
	public static final int server_error_dlg_msg = R.string.server_error_dlg_msg;
	public static final int no_internet_connection = R.string.no_internet_connection;
	public static final int data_warning_dlg_title = R.string.data_warning_dlg_title;
	public static final int data_warning_dlg_msg = R.string.data_warning_dlg_msg;
	/**
	 * This name is kept as R.string spells it; any rename has to be made on both sides at once.
	 */
	public static final int data_warning_dlf_neg_btn = R.string.data_warning_dlf_neg_btn;


	public static final int dlg_play_services_not_supported_title = R.string.dlg_play_services_not_supported_title;
	public static final int dlg_play_services_not_supported_msg = R.string.dlg_play_services_not_supported_msg;
	public static final int logged_out_ignore_action = R.string.logged_out_ignore_action;
	public static final int internet_conn_error = R.string.internet_conn_error;
	/**
	 * Missing spaces around = here and below change nothing; the field still takes the R.string
	 * value.
	 */
	public static final int login_out_dlg_msg =R.string.login_out_dlg_msg;
    public static final int remote_device_login =R.string.remote_device_login;
    public static final int remote_device_logout =R.string.remote_device_logout;

    // User authentication failed
	public final static  int aerc_failed = R.string.aerc_failed;
	/**
	 * public final static in this run means the same as public static final elsewhere; Java
	 * accepts the modifiers in any order.
	 */
	public final static int aerc_authentication_failed = R.string.aerc_authentication_failed;
	public final static int  aerc_no_auth_token = R.string.aerc_no_auth_token; 
	public final static int aerc_no_cookie =  R.string.aerc_no_cookie; 
	public final static int aerc_no_network =  R.string.aerc_no_network; 

    // Error messages
	public static final int dlg_offline_auto_dismiss_msg = R.string.dlg_offline_auto_dismiss_msg; 


    /**
     * Entries spread out by blank lines still belong to one class with one namespace, so no two
     * fields anywhere in it may share a name.
     */
    public static final int error_communicating_with_server = R.string.error_communicating_with_server;

    public static final int error_google_auth_not_supported = R.string.error_google_auth_not_supported;

    public static final int error_connecting_to_the_internet = R.string.error_connecting_to_the_internet;

    public static final int cover_image_desc = R.string.cover_image_desc;

    // Google Analytics
    public static final int ga_welcome_screen_name = R.string.ga_welcome_screen_name;

    /**
     * Screen-name entries come before the category, action and label runs, but nothing links a
     * screen name to a category; callers combine them.
     */
    public static final int ga_player_screen_name = R.string.ga_player_screen_name;

    public static final int ga_category_startup = R.string.ga_category_startup;
    public static final int ga_category_backend = R.string.ga_category_backend;
    public static final int ga_category_android = R.string.ga_category_android;
    public static final int ga_category_googletv = R.string.ga_category_googletv;
    public static final int ga_category_firetv = R.string.ga_category_firetv;
    /**
     * The category fields are separate ints with no shared base, so the set of categories cannot
     * be looped over from here.
     */
    public static final int ga_category_ouya = R.string.ga_category_ouya;
    public static final int ga_action_sign_up = R.string.ga_action_sign_up;
    public static final int ga_action_login = R.string.ga_action_login;
    public static final int ga_action_logout = R.string.ga_action_logout;
    public static final int ga_action_qr_code_read = R.string.ga_action_qr_code_read;

    public static final int ga_label_fb = R.string.ga_label_fb;
    public static final int ga_label_onair = R.string.ga_label_onair;
    public static final int ga_label_google = R.string.ga_label_google;
    public static final int ga_label_remote = R.string.ga_label_remote;
	/**
	 * These play and pause actions sit among the label fields, which does not matter to Java; they
	 * are read like every other entry.
	 */
	public static final int ga_action_play = R.string.ga_action_play;
	public static final int ga_action_pause = R.string.ga_action_pause;
    public static final int ga_action_play_next = R.string.ga_action_play_next;
    public static final int ga_action_play_previous = R.string.ga_action_play_previous;
    public static final int ga_action_shuffle = R.string.ga_action_shuffle;
    public static final int ga_label_success = R.string.ga_label_success;
    public static final int ga_label_fail = R.string.ga_label_fail;
    public static final int ga_label_notification = R.string.ga_label_notification;
    public static final int ga_label_widget = R.string.ga_label_widget;
    /**
     * Label fields carry no link to any action field; callers must pair an action with a label
     * themselves.
     */
    public static final int ga_label_remote_control_client = R.string.ga_label_remote_control_client;

	public static final int remote_login_failed = R.string.remote_login_failed;

	public static final int fb_post_success = R.string.fb_post_success;
	public static final int fb_post_cancel = R.string.fb_post_cancel;
	public static final int fb_post_error = R.string.fb_post_error;
	public static final int song_play_failed = R.string.song_play_failed;
	/**
	 * This field is separate from song_play_failed; nothing in this class counts failures or picks
	 * between the two.
	 */
	public static final int song_play_failed_10_times = R.string.song_play_failed_10_times;
    public static final int slow_conn_speed = R.string.slow_conn_speed;


    public static final int dlg_remote_login_fail_title = R.string.dlg_remote_login_fail_title;
    public static final int dlg_remote_login_fail_msg = R.string.dlg_remote_login_fail_msg;
    public static final int dlg_qr_code_read_failed_title = R.string.dlg_qr_code_read_failed_title;
    /**
     * Title and message for each dialog are two fields, so both must be fetched to build one
     * dialog.
     */
    public static final int dlg_qr_code_read_failed_msg = R.string.dlg_qr_code_read_failed_msg;

    public static final int ic_onair_logo_desc = R.string.ic_onair_logo_desc;
    public static final int ic_play_pause_desc = R.string.ic_play_pause_desc;
    public static final int ic_play_previous_desc = R.string.ic_play_previous_desc;
    public static final int ic_play_next_desc = R.string.ic_play_next_desc;
    /**
     * The _desc fields are plain ints like the rest; this class does not tie them to any view or
     * image.
     */
    public static final int ic_notif_close_desc = R.string.ic_notif_close_desc;

    public static final int error_wrong_credentials = R.string.error_wrong_credentials;
    public static final int error_empty_field = R.string.error_empty_field;

    public static final int reset_password_sent_success = R.string.reset_password_sent_success;
    public static final int done = R.string.done;

    /**
     * The constructor is public and empty, so instances can be made, but with every field static
     * an instance holds no state and reads through it give the same values as reads through the
     * class.
     */
    public StringResources() {
    }
}
