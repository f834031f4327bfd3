/*
 * Maps 189 names to distinct int constants and holds no methods or state. Every value is a
 * compile-time constant that javac inlines into the classes that read it, so a change takes effect
 * only in code recompiled against it, and any of these values can serve as a switch case label.
 * The values occupy 2131361792 through 2131361980 with each number used exactly once, so no two
 * names compare equal. Fields are sorted by name, while the numbers cluster by name prefix, as
 * traced below.
 */
package com.drarara.android.tv;

/**
 * Final and without instance fields, the class acts only as a namespace, and all 189 fields are
 * read statically.
 */
public final class Ids {
    /**
     * action_bar is 2131361844, inside the run 2131361842 to 2131361853 shared by the action_bar_
     * views, action_context_bar, action_mode_close_button, activity_chooser_view_content,
     * split_action_bar, top_action_bar and up; action_bar_activity_content at 2131361831 and the
     * action_menu_ pair at 2131361832 and 2131361833 sit below that run.
     */
    public static final int action_bar = 2131361844;
    public static final int action_bar_activity_content = 2131361831;
    public static final int action_bar_container = 2131361843;
    public static final int action_bar_overlay_layout = 2131361847;
    public static final int action_bar_root = 2131361842;
    public static final int action_bar_subtitle = 2131361851;
    public static final int action_bar_title = 2131361850;
    public static final int action_context_bar = 2131361845;
    public static final int action_menu_divider = 2131361832;
    public static final int action_menu_presenter = 2131361833;
    public static final int action_mode_close_button = 2131361852;
    public static final int activity_chooser_view_content = 2131361853;
    /**
     * never, ifRoom, always, withText and collapseActionView hold the consecutive values
     * 2131361820 to 2131361824 in that order, so their numeric order differs from the alphabetical
     * order shown here.
     */
    public static final int always = 2131361822;
    public static final int authorize_bt = 2131361921;
    public static final int back_btn = 2131361968;
    /**
     * beginning, middle and end take 2131361827, 2131361828 and 2131361829 in that order.
     */
    public static final int beginning = 2131361827;
    public static final int book_now = 2131361808;
    public static final int bottom = 2131361838;
    /**
     * The bt_ image and text fields come in pairs where the image value is one less than the text
     * value, for example bt_exit_img 2131361949 and bt_exit_text 2131361950; the five pairs for
     * play-pause, prev, next, exit and volume fill 2131361943 to 2131361952.
     */
    public static final int bt_exit_img = 2131361949;
    public static final int bt_exit_text = 2131361950;
    public static final int bt_login = 2131361974;
    public static final int bt_login_sign_up_group = 2131361973;
    public static final int bt_next_img = 2131361947;
    public static final int bt_next_text = 2131361948;
    public static final int bt_play_pause_img = 2131361943;
    public static final int bt_play_pause_text = 2131361944;
    public static final int bt_prev_img = 2131361945;
    public static final int bt_prev_text = 2131361946;
    /**
     * Other bt_ names are scattered: bt_send_reset_pwd_email sits at 2131361909, bt_sign_up_fb and
     * bt_sign_up_ggl at 2131361876 and 2131361877, and bt_login_sign_up_group, bt_login,
     * bt_sign_up and bt_sign_up_why in that order at 2131361973 to 2131361976.
     */
    public static final int bt_send_reset_pwd_email = 2131361909;
    public static final int bt_sign_up = 2131361975;
    public static final int bt_sign_up_fb = 2131361876;
    public static final int bt_sign_up_fb_ggl_group = 2131361912;
    public static final int bt_sign_up_ggl = 2131361877;
    public static final int bt_sign_up_why = 2131361976;
    public static final int bt_volume_img = 2131361951;
    public static final int bt_volume_text = 2131361952;
    /**
     * buyButton 2131361802, buy_with_google 2131361806 and buy_now 2131361807 are not all
     * adjacent; the numbers between them belong to selectionDetails, match_parent and
     * wrap_content.
     */
    public static final int buyButton = 2131361802;
    public static final int buy_now = 2131361807;
    public static final int buy_with_google = 2131361806;
    public static final int checkbox = 2131361861;
    public static final int classic = 2131361809;
    public static final int collapseActionView = 2131361824;
    /**
     * The nineteen com_facebook_ fields lie within 2131361878 to 2131361898; the two other numbers
     * in that span, 2131361894 and 2131361895, belong to search_box and picker_subtitle.
     */
    public static final int com_facebook_login_activity_progress_bar = 2131361880;
    public static final int com_facebook_picker_activity_circle = 2131361879;
    public static final int com_facebook_picker_checkbox = 2131361882;
    public static final int com_facebook_picker_checkbox_stub = 2131361886;
    public static final int com_facebook_picker_done_button = 2131361889;
    public static final int com_facebook_picker_divider = 2131361890;
    public static final int com_facebook_picker_image = 2131361883;
    public static final int com_facebook_picker_list_section_header = 2131361887;
    public static final int com_facebook_picker_list_view = 2131361878;
    public static final int com_facebook_picker_profile_pic_stub = 2131361884;
    public static final int com_facebook_picker_row_activity_circle = 2131361881;
    public static final int com_facebook_picker_title = 2131361885;
    public static final int com_facebook_picker_title_bar = 2131361892;
    public static final int com_facebook_picker_title_bar_stub = 2131361891;
    public static final int com_facebook_picker_top_bar = 2131361888;
    public static final int com_facebook_placepickerfragment_search_box_stub = 2131361893;
    public static final int com_facebook_usersettingsfragment_login_button = 2131361898;
    public static final int com_facebook_usersettingsfragment_logo_image = 2131361896;
    public static final int com_facebook_usersettingsfragment_profile_name = 2131361897;
    public static final int coming_next = 2131361962;
    public static final int default_activity_button = 2131361856;
    /**
     * dialog at 2131361825 lies far from the dialog_ fields, which run from dialog_title at
     * 2131361899 through dialog_negative_button at 2131361906.
     */
    public static final int dialog = 2131361825;
    public static final int dialog_buttons_holder = 2131361904;
    public static final int dialog_content = 2131361901;
    public static final int dialog_list = 2131361903;
    public static final int dialog_message = 2131361902;
    public static final int dialog_negative_button = 2131361906;
    public static final int dialog_positive_button = 2131361905;
    public static final int dialog_title = 2131361899;
    public static final int dialog_title_divider = 2131361900;
    public static final int disableHome = 2131361819;
    public static final int dropdown = 2131361826;
    /**
     * edit_query at 2131361864 starts the run up to 2131361875 that the search_ fields and
     * submit_area complete; search_box lies outside it.
     */
    public static final int edit_query = 2131361864;
    public static final int email = 2131361915;
    public static final int email_validity = 2131361908;
    public static final int end = 2131361829;
    public static final int expand_activities_button = 2131361854;
    public static final int expanded_menu = 2131361860;
    public static final int facebook_bt = 2131361924;
    public static final int forgot_email = 2131361907;
    public static final int forgot_password = 2131361926;
    public static final int forgot_pwd_or_terms_of_usage = 2131361922;
    public static final int forgot_send_request = 2131361911;
    public static final int google_bt = 2131361925;
    public static final int grayscale = 2131361810;
    public static final int holo_dark = 2131361797;
    public static final int holo_light = 2131361798;
    public static final int home = 2131361830;
    /**
     * homeAsUp 2131361816 belongs to the run 2131361812 to 2131361819 shared with listMode,
     * tabMode, useLogo, showHome, showTitle, showCustom and disableHome, while home at 2131361830
     * lies outside it.
     */
    public static final int homeAsUp = 2131361816;
    public static final int hybrid = 2131361796;
    public static final int icon = 2131361858;
    public static final int ifRoom = 2131361821;
    public static final int image = 2131361855;
    public static final int large = 2131361841;
    public static final int listMode = 2131361812;
    public static final int list_item = 2131361857;
    public static final int login_sign_up_divider_text = 2131361923;
    public static final int logo = 2131361910;
    public static final int main_container = 2131361939;
    public static final int main_text = 2131361965;
    public static final int match_parent = 2131361804;
    /**
     * The five media_route_ fields take 2131361927 to 2131361931, with the list first and the
     * disconnect button last.
     */
    public static final int media_route_control_frame = 2131361930;
    public static final int media_route_disconnect_button = 2131361931;
    public static final int media_route_list = 2131361927;
    public static final int media_route_volume_layout = 2131361928;
    public static final int media_route_volume_slider = 2131361929;
    public static final int middle = 2131361828;
    public static final int monochrome = 2131361811;
    public static final int name = 2131361914;
    public static final int never = 2131361820;
    public static final int next_artist_name = 2131361942;
    public static final int next_btn = 2131361969;
    public static final int next_song_cover = 2131361940;
    public static final int next_song_title = 2131361941;
    public static final int next_songs = 2131361963;
    public static final int next_songs_column = 2131361955;
    /**
     * none at 2131361792 is the lowest value in the class; normal, satellite, terrain and hybrid
     * follow at 2131361793 to 2131361796.
     */
    public static final int none = 2131361792;
    public static final int normal = 2131361793;
    /**
     * The six notif_ fields span 2131361932 to 2131361937, starting with notif_widget_play_pause
     * and ending with notif_song_artist.
     */
    public static final int notif_close = 2131361934;
    public static final int notif_next_song = 2131361933;
    public static final int notif_song_artist = 2131361937;
    public static final int notif_song_title = 2131361936;
    public static final int notif_widget_cover = 2131361935;
    public static final int notif_widget_play_pause = 2131361932;
    /**
     * The now_playing_ fields run from now_playing_view at 2131361954 through
     * now_playing_album_cover at 2131361961, with next_songs_column at 2131361955 the one other
     * name inside that span.
     */
    public static final int now_playing_album_cover = 2131361961;
    public static final int now_playing_artist_name = 2131361957;
    public static final int now_playing_song_current_time = 2131361959;
    public static final int now_playing_song_time = 2131361958;
    public static final int now_playing_song_title = 2131361956;
    public static final int now_playing_song_total_time = 2131361960;
    public static final int now_playing_view = 2131361954;
    /**
     * password, password_confirm_group, password_confirm and pwd_match hold 2131361916,
     * 2131361918, 2131361919 and 2131361920, and pwd_quality fills 2131361917 between them.
     */
    public static final int password = 2131361916;
    public static final int password_confirm = 2131361919;
    public static final int password_confirm_group = 2131361918;
    public static final int picker_subtitle = 2131361895;
    public static final int player_widget_layout = 2131361977;
    public static final int production = 2131361799;
    public static final int progress_circular = 2131361834;
    public static final int progress_horizontal = 2131361835;
    public static final int pwd_match = 2131361920;
    public static final int pwd_quality = 2131361917;
    public static final int qr_code_img = 2131361967;
    public static final int radio = 2131361863;
    /**
     * sandbox 2131361800 and strict_sandbox 2131361801 sit just after production at 2131361799.
     */
    public static final int sandbox = 2131361800;
    public static final int satellite = 2131361794;
    public static final int search_badge = 2131361866;
    public static final int search_bar = 2131361865;
    public static final int search_box = 2131361894;
    public static final int search_button = 2131361867;
    public static final int search_close_btn = 2131361872;
    public static final int search_edit_frame = 2131361868;
    public static final int search_go_btn = 2131361874;
    public static final int search_mag_icon = 2131361869;
    public static final int search_plate = 2131361870;
    public static final int search_src_text = 2131361871;
    public static final int search_voice_btn = 2131361875;
    public static final int selectionDetails = 2131361803;
    public static final int shortcut = 2131361862;
    public static final int showCustom = 2131361818;
    public static final int showHome = 2131361815;
    public static final int showTitle = 2131361817;
    public static final int small = 2131361840;
    public static final int splash_screen_logo = 2131361938;
    public static final int split_action_bar = 2131361846;
    public static final int streaming_devices_list = 2131361964;
    public static final int strict_sandbox = 2131361801;
    public static final int sub_text = 2131361966;
    public static final int submit_area = 2131361873;
    /**
     * surface takes 2131361953, between the last bt_ pair and now_playing_view.
     */
    public static final int surface = 2131361953;
    public static final int tabMode = 2131361813;
    public static final int terrain = 2131361795;
    public static final int text = 2131361972;
    public static final int text_footer = 2131361913;
    public static final int title = 2131361859;
    public static final int top = 2131361839;
    public static final int top_action_bar = 2131361848;
    public static final int triangle = 2131361836;
    public static final int underline = 2131361837;
    public static final int up = 2131361849;
    public static final int useLogo = 2131361814;
    /**
     * view_pager and view_pager_indicator hold the consecutive values 2131361970 and 2131361971.
     */
    public static final int view_pager = 2131361970;
    public static final int view_pager_indicator = 2131361971;
    /**
     * widget_next_song at 2131361980 is the highest value here, after widget_song_info 2131361978
     * and widget_prev_song 2131361979; 2131361981 is the first number above the block that no
     * field uses.
     */
    public static final int widget_next_song = 2131361980;
    public static final int widget_prev_song = 2131361979;
    public static final int widget_song_info = 2131361978;
    public static final int withText = 2131361823;
    /**
     * wrap_content 2131361805 and match_parent 2131361804 are adjacent values despite their
     * distance in the sorted list.
     */
    public static final int wrap_content = 2131361805;
}
