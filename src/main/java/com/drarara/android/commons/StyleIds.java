/*
 * Holds one static final int id for each style and theme name. Most fields are compile-time
 * constants, which the Java compiler copies into every class that reads them, so a changed value
 * reaches such a class only when that class is recompiled. DialogTheme and
 * Theme_Dialog_Transparent are assigned in the static block instead and are read from this class
 * at run time. The field names use underscores where Android style names use dots.
 */
package com.drarara.android.commons;

public final class StyleIds {
    /**
     * Fields are listed in name order, not value order: DialogEditTextStyle holds 2131165353,
     * which is larger than the 2131165352 of DialogTextAppearanceLargeStyle after it.
     */
    public static final int DialogButtonStyle = 2131165349;
    public static final int DialogCheckBoxStyle = 2131165350;
    public static final int DialogEditTextStyle = 2131165353;
    public static final int DialogTextAppearanceLargeStyle = 2131165352;
    public static final int DialogTextStyle = 2131165351;
    /**
     * Declared without a value and assigned in the static block, so it is not a constant
     * expression. It cannot be used as a switch case label, and readers do not inline it.
     */
    public static final int DialogTheme;
    public static final int Holo_ProgressBar = 2131165357;
    public static final int Holo_ProgressBar_Large = 2131165358;
    public static final int Holo_ProgressBar_Small = 2131165359;
    public static final int LoginDialogEditText = 2131165345;
    public static final int LoginDialogEditText_Pwd = 2131165346;
    public static final int LoginDialogText = 2131165348;
    public static final int LoginSignUpDlgEditValidText = 2131165347;
    public static final int NotifButton = 2131165355;
    public static final int SeekBar = 2131165354;
    public static final int TextAppearance_AppCompat_Base_CompactMenu_Dialog = 2131165288;
    public static final int TextAppearance_AppCompat_Base_SearchResult = 2131165298;
    public static final int TextAppearance_AppCompat_Base_SearchResult_Subtitle = 2131165300;
    public static final int TextAppearance_AppCompat_Base_SearchResult_Title = 2131165299;
    public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Large = 2131165294;
    public static final int TextAppearance_AppCompat_Base_Widget_PopupMenu_Small = 2131165295;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult = 2131165301;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Subtitle = 2131165303;
    public static final int TextAppearance_AppCompat_Light_Base_SearchResult_Title = 2131165302;
    public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Large = 2131165296;
    public static final int TextAppearance_AppCompat_Light_Base_Widget_PopupMenu_Small = 2131165297;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Subtitle = 2131165242;
    public static final int TextAppearance_AppCompat_Light_SearchResult_Title = 2131165241;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Large = 2131165237;
    public static final int TextAppearance_AppCompat_Light_Widget_PopupMenu_Small = 2131165238;
    public static final int TextAppearance_AppCompat_SearchResult_Subtitle = 2131165240;
    public static final int TextAppearance_AppCompat_SearchResult_Title = 2131165239;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Menu = 2131165215;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle = 2131165195;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Subtitle_Inverse = 2131165197;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title = 2131165194;
    public static final int TextAppearance_AppCompat_Widget_ActionBar_Title_Inverse = 2131165196;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle = 2131165219;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Subtitle_Inverse = 2131165221;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title = 2131165218;
    public static final int TextAppearance_AppCompat_Widget_ActionMode_Title_Inverse = 2131165220;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Menu = 2131165273;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle = 2131165275;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Subtitle_Inverse = 2131165277;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title = 2131165274;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionBar_Title_Inverse = 2131165276;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle = 2131165270;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Subtitle_Inverse = 2131165272;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title = 2131165269;
    public static final int TextAppearance_AppCompat_Widget_Base_ActionMode_Title_Inverse = 2131165271;
    public static final int TextAppearance_AppCompat_Widget_Base_DropDownItem = 2131165286;
    public static final int TextAppearance_AppCompat_Widget_DropDownItem = 2131165222;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Large = 2131165235;
    public static final int TextAppearance_AppCompat_Widget_PopupMenu_Small = 2131165236;
    public static final int TextAppearance_TabPageIndicator = 2131165335;
    public static final int TextAppearance_Widget_AppCompat_Base_ExpandedMenu_Item = 2131165287;
    public static final int TextAppearance_Widget_AppCompat_ExpandedMenu_Item = 2131165229;
    /**
     * Light and Base variants are separate ids to look up by name, not offsets from the plain
     * name: Theme_AppCompat is 2131165308 and Theme_AppCompat_Light is 2131165309, but
     * Theme_Base_AppCompat is 2131165317.
     */
    public static final int Theme_AppCompat = 2131165308;
    public static final int Theme_AppCompat_Base_CompactMenu = 2131165320;
    public static final int Theme_AppCompat_Base_CompactMenu_Dialog = 2131165321;
    public static final int Theme_AppCompat_CompactMenu = 2131165313;
    public static final int Theme_AppCompat_CompactMenu_Dialog = 2131165314;
    public static final int Theme_AppCompat_DialogWhenLarge = 2131165311;
    public static final int Theme_AppCompat_Light = 2131165309;
    public static final int Theme_AppCompat_Light_DarkActionBar = 2131165310;
    public static final int Theme_AppCompat_Light_DialogWhenLarge = 2131165312;
    public static final int Theme_Base = 2131165315;
    public static final int Theme_Base_AppCompat = 2131165317;
    public static final int Theme_Base_AppCompat_DialogWhenLarge = 2131165322;
    public static final int Theme_Base_AppCompat_DialogWhenLarge_Base = 2131165326;
    public static final int Theme_Base_AppCompat_Dialog_FixedSize = 2131165324;
    public static final int Theme_Base_AppCompat_Dialog_Light_FixedSize = 2131165325;
    public static final int Theme_Base_AppCompat_Light = 2131165318;
    public static final int Theme_Base_AppCompat_Light_DarkActionBar = 2131165319;
    public static final int Theme_Base_AppCompat_Light_DialogWhenLarge = 2131165323;
    public static final int Theme_Base_AppCompat_Light_DialogWhenLarge_Base = 2131165327;
    public static final int Theme_Base_Light = 2131165316;
    /**
     * Assigned in the static block like DialogTheme; the first read of it triggers initialization
     * of this class, so readers always see the assigned value.
     */
    public static final int Theme_Dialog_Transparent;
    public static final int Theme_IAPTheme = 2131165184;
    public static final int Theme_MediaRouter = 2131165330;
    public static final int Theme_MediaRouter_Light = 2131165331;
    public static final int Theme_OnAir = 2131165360;
    public static final int Theme_PageIndicatorDefaults = 2131165332;
    public static final int WalletFragmentDefaultButtonTextAppearance = 2131165187;
    public static final int WalletFragmentDefaultDetailsHeaderTextAppearance = 2131165186;
    public static final int WalletFragmentDefaultDetailsTextAppearance = 2131165185;
    public static final int WalletFragmentDefaultStyle = 2131165188;
    public static final int WelcomeScreenBottomText = 2131165344;
    public static final int WelcomeScreenButton = 2131165339;
    public static final int WelcomeScreenButton_Blue = 2131165340;
    public static final int WelcomeScreenButton_Transparent = 2131165341;
    public static final int WelcomeScreenText = 2131165342;
    public static final int WelcomeScreenText_Sub = 2131165343;
    public static final int Widget = 2131165333;
    public static final int WidgetButton = 2131165356;
    /**
     * The Widget_AppCompat ids are spread over the range rather than packed together:
     * Widget_AppCompat_ActionBar is 2131165189 while Widget_AppCompat_Base_ActionBar is
     * 2131165247.
     */
    public static final int Widget_AppCompat_ActionBar = 2131165189;
    public static final int Widget_AppCompat_ActionBar_Solid = 2131165191;
    public static final int Widget_AppCompat_ActionBar_TabBar = 2131165206;
    public static final int Widget_AppCompat_ActionBar_TabText = 2131165212;
    public static final int Widget_AppCompat_ActionBar_TabView = 2131165209;
    public static final int Widget_AppCompat_ActionButton = 2131165200;
    public static final int Widget_AppCompat_ActionButton_CloseMode = 2131165202;
    public static final int Widget_AppCompat_ActionButton_Overflow = 2131165204;
    public static final int Widget_AppCompat_ActionMode = 2131165216;
    public static final int Widget_AppCompat_ActivityChooserView = 2131165245;
    public static final int Widget_AppCompat_AutoCompleteTextView = 2131165243;
    public static final int Widget_AppCompat_Base_ActionBar = 2131165247;
    public static final int Widget_AppCompat_Base_ActionBar_Solid = 2131165249;
    public static final int Widget_AppCompat_Base_ActionBar_TabBar = 2131165258;
    public static final int Widget_AppCompat_Base_ActionBar_TabText = 2131165264;
    public static final int Widget_AppCompat_Base_ActionBar_TabView = 2131165261;
    public static final int Widget_AppCompat_Base_ActionButton = 2131165252;
    public static final int Widget_AppCompat_Base_ActionButton_CloseMode = 2131165254;
    public static final int Widget_AppCompat_Base_ActionButton_Overflow = 2131165256;
    public static final int Widget_AppCompat_Base_ActionMode = 2131165267;
    public static final int Widget_AppCompat_Base_ActivityChooserView = 2131165306;
    public static final int Widget_AppCompat_Base_AutoCompleteTextView = 2131165304;
    public static final int Widget_AppCompat_Base_DropDownItem_Spinner = 2131165282;
    public static final int Widget_AppCompat_Base_ListPopupWindow = 2131165290;
    public static final int Widget_AppCompat_Base_ListView_DropDown = 2131165284;
    public static final int Widget_AppCompat_Base_ListView_Menu = 2131165289;
    public static final int Widget_AppCompat_Base_PopupMenu = 2131165292;
    public static final int Widget_AppCompat_Base_ProgressBar = 2131165279;
    public static final int Widget_AppCompat_Base_ProgressBar_Horizontal = 2131165278;
    public static final int Widget_AppCompat_Base_Spinner = 2131165280;
    public static final int Widget_AppCompat_DropDownItem_Spinner = 2131165225;
    public static final int Widget_AppCompat_Light_ActionBar = 2131165190;
    public static final int Widget_AppCompat_Light_ActionBar_Solid = 2131165192;
    public static final int Widget_AppCompat_Light_ActionBar_Solid_Inverse = 2131165193;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar = 2131165207;
    public static final int Widget_AppCompat_Light_ActionBar_TabBar_Inverse = 2131165208;
    public static final int Widget_AppCompat_Light_ActionBar_TabText = 2131165213;
    public static final int Widget_AppCompat_Light_ActionBar_TabText_Inverse = 2131165214;
    public static final int Widget_AppCompat_Light_ActionBar_TabView = 2131165210;
    public static final int Widget_AppCompat_Light_ActionBar_TabView_Inverse = 2131165211;
    public static final int Widget_AppCompat_Light_ActionButton = 2131165201;
    public static final int Widget_AppCompat_Light_ActionButton_CloseMode = 2131165203;
    public static final int Widget_AppCompat_Light_ActionButton_Overflow = 2131165205;
    public static final int Widget_AppCompat_Light_ActionMode_Inverse = 2131165217;
    public static final int Widget_AppCompat_Light_ActivityChooserView = 2131165246;
    public static final int Widget_AppCompat_Light_AutoCompleteTextView = 2131165244;
    public static final int Widget_AppCompat_Light_Base_ActionBar = 2131165248;
    public static final int Widget_AppCompat_Light_Base_ActionBar_Solid = 2131165250;
    public static final int Widget_AppCompat_Light_Base_ActionBar_Solid_Inverse = 2131165251;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar = 2131165259;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabBar_Inverse = 2131165260;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabText = 2131165265;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabText_Inverse = 2131165266;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabView = 2131165262;
    public static final int Widget_AppCompat_Light_Base_ActionBar_TabView_Inverse = 2131165263;
    public static final int Widget_AppCompat_Light_Base_ActionButton = 2131165253;
    public static final int Widget_AppCompat_Light_Base_ActionButton_CloseMode = 2131165255;
    public static final int Widget_AppCompat_Light_Base_ActionButton_Overflow = 2131165257;
    public static final int Widget_AppCompat_Light_Base_ActionMode_Inverse = 2131165268;
    public static final int Widget_AppCompat_Light_Base_ActivityChooserView = 2131165307;
    public static final int Widget_AppCompat_Light_Base_AutoCompleteTextView = 2131165305;
    public static final int Widget_AppCompat_Light_Base_DropDownItem_Spinner = 2131165283;
    public static final int Widget_AppCompat_Light_Base_ListPopupWindow = 2131165291;
    public static final int Widget_AppCompat_Light_Base_ListView_DropDown = 2131165285;
    public static final int Widget_AppCompat_Light_Base_PopupMenu = 2131165293;
    public static final int Widget_AppCompat_Light_Base_Spinner = 2131165281;
    public static final int Widget_AppCompat_Light_DropDownItem_Spinner = 2131165226;
    public static final int Widget_AppCompat_Light_ListPopupWindow = 2131165231;
    public static final int Widget_AppCompat_Light_ListView_DropDown = 2131165228;
    public static final int Widget_AppCompat_Light_PopupMenu = 2131165233;
    public static final int Widget_AppCompat_Light_Spinner_DropDown_ActionBar = 2131165224;
    public static final int Widget_AppCompat_ListPopupWindow = 2131165230;
    public static final int Widget_AppCompat_ListView_DropDown = 2131165227;
    public static final int Widget_AppCompat_ListView_Menu = 2131165234;
    public static final int Widget_AppCompat_PopupMenu = 2131165232;
    public static final int Widget_AppCompat_ProgressBar = 2131165199;
    public static final int Widget_AppCompat_ProgressBar_Horizontal = 2131165198;
    public static final int Widget_AppCompat_Spinner_DropDown_ActionBar = 2131165223;
    public static final int Widget_IconPageIndicator = 2131165336;
    public static final int Widget_MediaRouter_Light_MediaRouteButton = 2131165329;
    public static final int Widget_MediaRouter_MediaRouteButton = 2131165328;
    public static final int Widget_TabPageIndicator = 2131165334;
    public static final int com_facebook_loginview_default_style = 2131165337;
    public static final int com_facebook_loginview_silver_style = 2131165338;

    static {
        // These are the only two blank finals in the class; Java requires each to be assigned
        // exactly once here, or the class does not compile.
        DialogTheme = 2131165361;
        Theme_Dialog_Transparent = 2131165362;
    }
}
