/*
 * Holds sixty-nine int constants and nothing else. Together they cover every integer from
 * 2131558400 to 2131558468 exactly once, so each value maps back to one name. Sixty-five are
 * compile-time constants inlined into the classes that read them. Four are blank finals assigned
 * in the static initializer; those are read from this class at runtime, and the first such read
 * initializes it.
 */
package com.drarara.android.commons;

/**
 * Only static members exist, so the implicit public constructor yields an object with no state of
 * its own.
 */
public final class DimenIds {
    /**
     * Name order and value order differ: abc_action_bar_default_height is 2131558402, while the
     * lowest value, 2131558400, belongs to abc_config_prefDialogWidth further down.
     */
    public static final int abc_action_bar_default_height = 2131558402;
    public static final int abc_action_bar_icon_vertical_padding = 2131558403;
    public static final int abc_action_bar_progress_bar_size = 2131558410;
    public static final int abc_action_bar_stacked_max_height = 2131558409;
    public static final int abc_action_bar_stacked_tab_max_width = 2131558401;
    public static final int abc_action_bar_subtitle_bottom_margin = 2131558407;
    public static final int abc_action_bar_subtitle_text_size = 2131558405;
    public static final int abc_action_bar_subtitle_top_margin = 2131558406;
    public static final int abc_action_bar_title_text_size = 2131558404;
    public static final int abc_action_button_min_width = 2131558408;
    public static final int abc_config_prefDialogWidth = 2131558400;
    public static final int abc_dropdownitem_icon_width = 2131558416;
    public static final int abc_dropdownitem_text_padding_left = 2131558414;
    public static final int abc_dropdownitem_text_padding_right = 2131558415;
    public static final int abc_panel_menu_list_width = 2131558411;
    public static final int abc_search_view_preferred_width = 2131558413;
    public static final int abc_search_view_text_min_width = 2131558412;
    /**
     * Neighbouring names need not have neighbouring values: bt_google_and_fb_space is 2131558456
     * and the next entry jumps to 2131558463, with the values between held by other names.
     */
    public static final int bt_google_and_fb_space = 2131558456;
    public static final int bt_google_fb_margin_bottom = 2131558463;
    public static final int bt_login_sign_up_width = 2131558462;
    public static final int bt_welcome_screen_corners_radius = 2131558450;
    public static final int bt_welcome_screen_height = 2131558449;
    public static final int bt_welcome_screen_text = 2131558451;
    public static final int bt_welcome_screen_width = 2131558448;
    public static final int com_facebook_loginview_height = 2131558441;
    public static final int com_facebook_loginview_padding_bottom = 2131558439;
    public static final int com_facebook_loginview_padding_left = 2131558436;
    public static final int com_facebook_loginview_padding_right = 2131558437;
    public static final int com_facebook_loginview_padding_top = 2131558438;
    public static final int com_facebook_loginview_text_size = 2131558442;
    public static final int com_facebook_loginview_width = 2131558440;
    public static final int com_facebook_profilepictureview_preset_size_large = 2131558445;
    public static final int com_facebook_profilepictureview_preset_size_normal = 2131558444;
    public static final int com_facebook_profilepictureview_preset_size_small = 2131558443;
    public static final int com_facebook_usersettingsfragment_profile_picture_height = 2131558435;
    public static final int com_facebook_usersettingsfragment_profile_picture_width = 2131558434;
    public static final int default_circle_indicator_radius = 2131558421;
    public static final int default_circle_indicator_stroke_width = 2131558422;
    public static final int default_line_indicator_gap_width = 2131558424;
    public static final int default_line_indicator_line_width = 2131558423;
    public static final int default_line_indicator_stroke_width = 2131558425;
    public static final int default_title_indicator_clip_padding = 2131558426;
    public static final int default_title_indicator_footer_indicator_height = 2131558428;
    public static final int default_title_indicator_footer_indicator_underline_padding = 2131558429;
    public static final int default_title_indicator_footer_line_height = 2131558427;
    public static final int default_title_indicator_footer_padding = 2131558430;
    public static final int default_title_indicator_text_size = 2131558431;
    public static final int default_title_indicator_title_padding = 2131558432;
    public static final int default_title_indicator_top_padding = 2131558433;
    public static final int dialog_fixed_height_major = 2131558419;
    public static final int dialog_fixed_height_minor = 2131558420;
    public static final int dialog_fixed_width_major = 2131558417;
    public static final int dialog_fixed_width_minor = 2131558418;
    public static final int dlg_login_sign_up_corners_radius = 2131558460;
    public static final int dlg_login_sign_up_padding = 2131558461;
    public static final int login_sign_up_screen_edit_text_height = 2131558459;
    public static final int login_sign_up_screen_edit_text_width = 2131558458;
    /**
     * Assigned in the static block, these two are not constant expressions. A switch case or
     * annotation cannot use them, but a caller compiled earlier still sees a later change to their
     * values without being rebuilt.
     */
    public static final int notification_album_size;
    public static final int player_widget_album_size;
    /**
     * Unlike its neighbours this one is a compile-time constant: its 2131558467 lies between
     * notification_album_size at 2131558466 and player_widget_album_size at 2131558468, so callers
     * inline it but read those two at runtime.
     */
    public static final int player_widget_margin = 2131558467;
    /**
     * Also blank finals; with 2131558465 and 2131558464 they and the two above take 2131558464 to
     * 2131558466 plus 2131558468.
     */
    public static final int sign_up_edit_email_padding_right;
    public static final int sign_up_edit_pwd_padding_right;
    public static final int welcome_screen_bottom_text = 2131558454;
    public static final int welcome_screen_bottom_text_footer = 2131558455;
    public static final int welcome_screen_page_logo_margin_left = 2131558447;
    public static final int welcome_screen_page_logo_margin_top = 2131558446;
    public static final int welcome_screen_text = 2131558452;
    public static final int welcome_screen_text_footer = 2131558453;
    /**
     * Changing any initializer here reaches callers that inlined it only after they are
     * recompiled; a caller built with 2131558457 for this name keeps that number until then.
     */
    public static final int welcome_screen_views_vertical_margin = 2131558457;

    static {
        // Runs once during class initialization, which any outside read of these four waits for,
        // so other classes never observe them as 0.
        notification_album_size = 2131558466;
        player_widget_album_size = 2131558468;
        sign_up_edit_email_padding_right = 2131558465;
        sign_up_edit_pwd_padding_right = 2131558464;
    }
}
