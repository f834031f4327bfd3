/*
 * Holds seventy int constants and no methods or instance state. Sixty-seven are compile-time
 * constants that javac copies into every class reading them. The last three are blank finals set
 * in the static initializer, so reads of them go through this class at runtime and first trigger
 * its initialization. Each value appears once, all between 2131230720 and 2131230790.
 */
package com.drarara.android.commons;

/**
 * No constructor is declared, so Java supplies a public no-argument one; every member is static,
 * so an instance carries nothing.
 */
public final class ColorIds {
    /**
     * Declarations follow name order, not value order: this first entry, 2131230783, is larger
     * than the three after it (2131230743, 2131230745, 2131230744), so no value can be inferred
     * from its neighbour.
     */
    public static final int abc_search_url_text_holo = 2131230783;
    public static final int abc_search_url_text_normal = 2131230743;
    public static final int abc_search_url_text_pressed = 2131230745;
    public static final int abc_search_url_text_selected = 2131230744;
    /**
     * Values are not ordered within a name group either: default, pressed and disabled here are
     * 2131230772, 2131230773 and 2131230774, while they are declared as default, disabled,
     * pressed.
     */
    public static final int bt_blue_bg_default = 2131230772;
    public static final int bt_blue_bg_disabled = 2131230774;
    public static final int bt_blue_bg_pressed = 2131230773;
    public static final int bt_blue_text = 2131230784;
    public static final int com_facebook_blue = 2131230763;
    public static final int com_facebook_loginview_text_color = 2131230767;
    public static final int com_facebook_usersettingsfragment_connected_shadow_color = 2131230765;
    public static final int com_facebook_usersettingsfragment_connected_text_color = 2131230764;
    public static final int com_facebook_usersettingsfragment_not_connected_text_color = 2131230766;
    public static final int common_action_bar_splitter = 2131230729;
    public static final int common_signin_btn_dark_text_default = 2131230720;
    public static final int common_signin_btn_dark_text_disabled = 2131230722;
    public static final int common_signin_btn_dark_text_focused = 2131230723;
    public static final int common_signin_btn_dark_text_pressed = 2131230721;
    public static final int common_signin_btn_default_background = 2131230728;
    public static final int common_signin_btn_light_text_default = 2131230724;
    public static final int common_signin_btn_light_text_disabled = 2131230726;
    public static final int common_signin_btn_light_text_focused = 2131230727;
    public static final int common_signin_btn_light_text_pressed = 2131230725;
    public static final int common_signin_btn_text_dark = 2131230785;
    public static final int common_signin_btn_text_light = 2131230786;
    public static final int default_circle_indicator_fill_color = 2131230754;
    public static final int default_circle_indicator_page_color = 2131230755;
    public static final int default_circle_indicator_stroke_color = 2131230756;
    public static final int default_line_indicator_selected_color = 2131230757;
    public static final int default_line_indicator_unselected_color = 2131230758;
    public static final int default_title_indicator_footer_color = 2131230759;
    public static final int default_title_indicator_selected_color = 2131230760;
    public static final int default_title_indicator_text_color = 2131230761;
    public static final int default_underline_indicator_selected_color = 2131230762;
    public static final int edit_text_highlight = 2131230776;
    /**
     * Changing one of these initializers does not reach callers that are already compiled, since
     * they hold the inlined old number until rebuilt; a caller built when link_text was 2131230771
     * keeps 2131230771.
     */
    public static final int link_text = 2131230771;
    public static final int login_sign_up_screen_bg = 2131230775;
    public static final int onair_blue = 2131230769;
    public static final int onair_blue_transparent = 2131230770;
    public static final int player_widget_bg_default = 2131230780;
    public static final int player_widget_bg_pressed = 2131230781;
    public static final int transparent = 2131230768;
    public static final int vpi__background_holo_dark = 2131230746;
    public static final int vpi__background_holo_light = 2131230747;
    public static final int vpi__bright_foreground_disabled_holo_dark = 2131230750;
    public static final int vpi__bright_foreground_disabled_holo_light = 2131230751;
    public static final int vpi__bright_foreground_holo_dark = 2131230748;
    public static final int vpi__bright_foreground_holo_light = 2131230749;
    public static final int vpi__bright_foreground_inverse_holo_dark = 2131230752;
    public static final int vpi__bright_foreground_inverse_holo_light = 2131230753;
    public static final int vpi__dark_theme = 2131230787;
    public static final int vpi__light_theme = 2131230788;
    public static final int wallet_bright_foreground_disabled_holo_light = 2131230735;
    public static final int wallet_bright_foreground_holo_dark = 2131230730;
    public static final int wallet_bright_foreground_holo_light = 2131230736;
    public static final int wallet_dim_foreground_disabled_holo_dark = 2131230732;
    public static final int wallet_dim_foreground_holo_dark = 2131230731;
    public static final int wallet_dim_foreground_inverse_disabled_holo_dark = 2131230734;
    public static final int wallet_dim_foreground_inverse_holo_dark = 2131230733;
    public static final int wallet_highlighted_text_holo_dark = 2131230740;
    public static final int wallet_highlighted_text_holo_light = 2131230739;
    public static final int wallet_hint_foreground_holo_dark = 2131230738;
    public static final int wallet_hint_foreground_holo_light = 2131230737;
    public static final int wallet_holo_blue_light = 2131230741;
    public static final int wallet_link_text_light = 2131230742;
    /**
     * The two largest values, 2131230789 and 2131230790, come last by both name and number; every
     * value fits in int, whose maximum is 2147483647.
     */
    public static final int wallet_primary_text_holo_light = 2131230789;
    public static final int wallet_secondary_text_holo_dark = 2131230790;
    /**
     * With no initializer these are not constant variables, so unlike link_text they cannot be
     * switch case labels or annotation values, and Java requires each to be assigned exactly once
     * in the static block.
     */
    public static final int email_pwd_invalid;
    public static final int email_pwd_valid;
    public static final int pwd_okay;

    static {
        // Runs once at class initialization, which any outside read of these three waits for, so
        // other classes never see them as 0; their values 2131230777, 2131230779 and 2131230778
        // fill the gap between edit_text_highlight at 2131230776 and player_widget_bg_default at
        // 2131230780.
        email_pwd_invalid = 2131230777;
        email_pwd_valid = 2131230779;
        pwd_okay = 2131230778;
    }
}
