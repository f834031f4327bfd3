/*
 * Republishes a set of int values from R.id under one class: each public static final field copies
 * the R.id member whose name it shares, and there are no methods beyond a public empty constructor
 * and no state that changes once the class is initialized. Code reads these fields instead of
 * naming R.id directly, and no call order applies. Comment headings and blank lines group the
 * entries and mean nothing to Java.
 */
package com.drarara.android.commons;

/**
 * Static view id fields collected from R.
 * **/
public final class ViewIds {

    /**
     * Like every field here, this holds exactly the int in the R.id member of the same name, so ==
     * against that member is true and the two can be used interchangeably.
     */
    public static final int hybrid = R.id.hybrid;
    public static final int normal = R.id.normal;
    public static final int none = R.id.none;
    public static final int satellite = R.id.satellite;
    public static final int terrain = R.id.terrain;

    public static final int holo_dark = R.id.holo_dark;
    public static final int holo_light = R.id.holo_light;


    public static final int match_parent = R.id.match_parent;
    public static final int wrap_content = R.id.wrap_content;

    /**
     * These three are independent values; nothing in this class picks one or checks that they
     * differ.
     */
    public static final int production = R.id.production;
    public static final int sandbox = R.id.sandbox;
    public static final int strict_sandbox = R.id.strict_sandbox;


    // buy button constants
    public static final int buyButton = R.id.buyButton;
    public static final int selectionDetails = R.id.selectionDetails;


    /**
     * Each name copies its R.id member letter for letter; renaming only one side stops this line
     * compiling.
     */
    public static final int buy_with_google = R.id.buy_with_google;
    public static final int buy_now = R.id.buy_now;
    public static final int book_now = R.id.book_now;


    public static final int classic = R.id.classic;
    public static final int grayscale = R.id.grayscale;
    public static final int monochrome = R.id.monochrome;


    // action menu parts
    public static final int action_menu_divider = R.id.action_menu_divider;
    public static final int action_menu_presenter = R.id.action_menu_presenter;

    public static final int progress_circular = R.id.progress_circular;
    public static final int progress_horizontal = R.id.progress_horizontal;

    public static final int triangle = R.id.triangle;
    public static final int underline = R.id.underline;

    /**
     * Short names such as top, end, home or never become bare names under a static import of
     * ViewIds and can clash with members of the same name in the importing code; qualifying them
     * as ViewIds.top avoids that.
     */
    public static final int top = R.id.top;
    public static final int bottom = R.id.bottom;
    public static final int large = R.id.large;
    public static final int small = R.id.small;

    public static final int beginning = R.id.beginning;
    public static final int middle = R.id.middle;
    public static final int end = R.id.end;

    // Action bar items
    public static final int home = R.id.home;
    public static final int action_bar_activity_content = R.id.action_bar_activity_content;

    public static final int dropdown = R.id.dropdown;
    public static final int dialog = R.id.dialog;
    public static final int collapseActionView = R.id.collapseActionView;
    public static final int withText = R.id.withText;
    public static final int always = R.id.always;
    public static final int ifRoom = R.id.ifRoom;
    public static final int never = R.id.never;

    // ActionBar display option flags
    public static final int disableHome = R.id.disableHome;
    public static final int homeAsUp = R.id.homeAsUp;
    public static final int showHome = R.id.showHome;
    public static final int showTitle = R.id.showTitle;
    public static final int showCustom = R.id.showCustom;
    public static final int useLogo = R.id.useLogo;

    // Action bar navigation modes
    public static final int listMode = R.id.listMode;
    /**
     * The two navigation-mode entries are plain ints, not an enum, so a switch over them cannot be
     * checked for missing cases by the compiler.
     */
    public static final int tabMode = R.id.tabMode;

    // Menu item
    public static final int shortcut = R.id.shortcut;
    public static final int radio = R.id.radio;
    /**
     * Fields are independent of one another, so the order of declarations has no effect on any
     * value.
     */
    public static final int checkbox = R.id.checkbox;

    public static final int expanded_menu = R.id.expanded_menu;

    // Search menu
    public static final int edit_query = R.id.edit_query;
    public static final int search_edit_frame = R.id.search_edit_frame;
    public static final int search_button = R.id.search_button;
    public static final int search_mag_icon = R.id.search_mag_icon;
    public static final int search_voice_btn = R.id.search_voice_btn;
    public static final int search_go_btn = R.id.search_go_btn;
    public static final int search_close_btn = R.id.search_close_btn;
    public static final int search_src_text = R.id.search_src_text;
    public static final int search_bar = R.id.search_bar;
    public static final int search_plate = R.id.search_plate;
    public static final int search_badge = R.id.search_badge;
    public static final int submit_area = R.id.submit_area;
    /**
     * Grouping follows blank lines only, so the search heading above also spans these action bar
     * entries; their place in the file changes nothing.
     */
    public static final int action_context_bar = R.id.action_context_bar;
    public static final int action_bar = R.id.action_bar;
    public static final int action_bar_container = R.id.action_bar_container;
    public static final int action_bar_root = R.id.action_bar_root;
    public static final int action_bar_overlay_layout = R.id.action_bar_overlay_layout;
    public static final int split_action_bar = R.id.split_action_bar;
    public static final int top_action_bar = R.id.top_action_bar;
    public static final int up = R.id.up;
    public static final int action_bar_title = R.id.action_bar_title;
    public static final int action_bar_subtitle = R.id.action_bar_subtitle;
    public static final int action_mode_close_button = R.id.action_mode_close_button;
    public static final int activity_chooser_view_content = R.id.activity_chooser_view_content;

    public static final int expand_activities_button = R.id.expand_activities_button;
    public static final int image = R.id.image;
    /**
     * Names without a prefix, such as image here and icon or title below, share one namespace with
     * every other field, so no two fields in this class may carry the same name.
     */
    public static final int default_activity_button = R.id.default_activity_button;

    public static final int icon = R.id.icon;
    public static final int title = R.id.title;
    public static final int list_item = R.id.list_item;

    // Facebook SDK views
    public static final int com_facebook_login_activity_progress_bar = R.id.com_facebook_login_activity_progress_bar;
    public static final int com_facebook_picker_activity_circle = R.id.com_facebook_picker_activity_circle;
    public static final int com_facebook_picker_checkbox = R.id.com_facebook_picker_checkbox;
    public static final int com_facebook_picker_checkbox_stub = R.id.com_facebook_picker_checkbox_stub;
    public static final int com_facebook_picker_divider = R.id.com_facebook_picker_divider;
    public static final int com_facebook_picker_done_button = R.id.com_facebook_picker_done_button;
    public static final int com_facebook_picker_image = R.id.com_facebook_picker_image;
    public static final int com_facebook_picker_list_section_header = R.id.com_facebook_picker_list_section_header;
    public static final int com_facebook_picker_list_view = R.id.com_facebook_picker_list_view;
    public static final int com_facebook_picker_profile_pic_stub = R.id.com_facebook_picker_profile_pic_stub;
    public static final int com_facebook_picker_row_activity_circle = R.id.com_facebook_picker_row_activity_circle;
    public static final int com_facebook_picker_title = R.id.com_facebook_picker_title;
    public static final int com_facebook_picker_title_bar = R.id.com_facebook_picker_title_bar;
    public static final int com_facebook_picker_title_bar_stub = R.id.com_facebook_picker_title_bar_stub;
    public static final int com_facebook_picker_top_bar = R.id.com_facebook_picker_top_bar;
    public static final int com_facebook_placepickerfragment_search_box_stub = R.id.com_facebook_placepickerfragment_search_box_stub;
    public static final int com_facebook_usersettingsfragment_login_button = R.id.com_facebook_usersettingsfragment_login_button;
    public static final int com_facebook_usersettingsfragment_logo_image = R.id.com_facebook_usersettingsfragment_logo_image;
    public static final int com_facebook_usersettingsfragment_profile_name = R.id.com_facebook_usersettingsfragment_profile_name;
    /**
     * These two lack the com_facebook_ prefix of the run above but are read the same way, straight
     * from R.id.
     */
    public static final int picker_subtitle = R.id.picker_subtitle;
    public static final int search_box = R.id.search_box;


    // Media showing
    public static final int media_route_list = R.id.media_route_list;
    public static final int media_route_volume_layout = R.id.media_route_volume_layout;
    public static final int media_route_volume_slider = R.id.media_route_volume_slider;
    public static final int media_route_disconnect_button = R.id.media_route_disconnect_button;
    /**
     * The media route entries are separate ints; nothing here ties a slider to its layout or
     * frame.
     */
    public static final int media_route_control_frame = R.id.media_route_control_frame;

    //// Splash screen
    public static final int splash_screen_logo = R.id.splash_screen_logo;

    // Notification
    public static final int notif_widget_play_pause = R.id.notif_widget_play_pause;
    public static final int notif_next_song = R.id.notif_next_song;
    public static final int notif_widget_cover = R.id.notif_widget_cover;
    public static final int notif_close = R.id.notif_close;
    public static final int notif_song_title = R.id.notif_song_title;
    /**
     * The notification entries are independent values; code that fills a notification must fetch
     * each one it needs.
     */
    public static final int notif_song_artist = R.id.notif_song_artist;

    public static final int main_container = R.id.main_container;

    /**
     * public final static here means the same as public static final elsewhere; Java accepts
     * either order.
     */
    public final static int authorize_bt = R.id.authorize_bt;

    // Login view
    public static final int email = R.id.email;
    public static final int password = R.id.password;
    public static final int forgot_email = R.id.forgot_email;
    public static final int bt_login = R.id.bt_login;
    /**
     * The login fields are not grouped in any structure, so code working on the login form must
     * name each field it uses.
     */
    public static final int forgot_pwd_or_terms_of_usage = R.id.forgot_pwd_or_terms_of_usage;

    // Sign up
    public static final int name = R.id.name;
    public static final int password_confirm_group = R.id.password_confirm_group;
    public static final int password_confirm = R.id.password_confirm;
    public static final int pwd_match = R.id.pwd_match;
    public static final int bt_sign_up = R.id.bt_sign_up;
    public static final int bt_sign_up_why = R.id.bt_sign_up_why;
    public static final int text_footer = R.id.text_footer;
    /**
     * pwd_quality sits after text_footer by placement only; file order has no effect on values.
     */
    public static final int pwd_quality = R.id.pwd_quality;

    public static final int text = R.id.text;

    public static final int view_pager_indicator = R.id.view_pager_indicator;
    public static final int view_pager = R.id.view_pager;
    public static final int email_validity = R.id.email_validity;
    public static final int bt_send_reset_pwd_email = R.id.bt_send_reset_pwd_email;
    public static final int dialog_negative_button = R.id.dialog_negative_button;
    /**
     * The negative and positive button entries are two separate ints; which one a dialog uses is
     * decided outside this class.
     */
    public static final int dialog_positive_button = R.id.dialog_positive_button;
    public static final int bt_sign_up_fb_ggl_group = R.id.bt_sign_up_fb_ggl_group;
    public static final int bt_sign_up_fb = R.id.bt_sign_up_fb;
    public static final int bt_sign_up_ggl = R.id.bt_sign_up_ggl;
    public static final int bt_login_sign_up_group = R.id.bt_login_sign_up_group;

    public static final int dialog_title = R.id.dialog_title;
    public static final int dialog_title_divider = R.id.dialog_title_divider;
    public static final int dialog_content = R.id.dialog_content;
    public static final int dialog_message = R.id.dialog_message;
    public static final int dialog_list = R.id.dialog_list;
    /**
     * The dialog layout entries carry no parent-child link in code; any nesting is known only to
     * whatever uses them.
     */
    public static final int dialog_buttons_holder = R.id.dialog_buttons_holder;

    public static final int player_widget_layout = R.id.player_widget_layout;
    public static final int widget_song_info = R.id.widget_song_info;
    public static final int widget_prev_song = R.id.widget_prev_song;
    /**
     * The widget song entries are separate from the notification ones above, even where the roles
     * look alike.
     */
    public static final int widget_next_song = R.id.widget_next_song;

    /**
     * The constructor is public and empty; since all fields are static, an instance holds no state
     * and reads through it give the class values.
     */
    public ViewIds() {
    }
}
