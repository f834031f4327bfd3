/*
 * Robolectric tests that the resource ids held in the app's constant classes point at real
 * resources of the right kind. One test inflates each SCREENS layout under the app theme and
 * checks that every listed view exists and has the expected type. Another checks by reflection
 * that each public field of the pinned classes names a resource of its own name and type, then
 * checks a few specific values. The third loads the drawables, animations, font asset and raw
 * video.
 */
package com.drarara.android.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarara.android.tv.Colors;
import com.drarara.android.tv.Dimens;
import com.drarara.android.tv.Ids;
import com.drarara.android.tv.Layouts;
import com.drarara.android.tv.ResourceIds;
import com.drarara.android.tv.TVDrawables;
import com.drarara.android.tv.ouya.R;
import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

/** The resources the screens reach through the constant classes exist, with the values those state. */
@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    /** Each row: a layout, then each view its screen looks up with the type it casts to. */
    private static final Object[][] SCREENS = {
        {LayoutIds.startup_screen, ViewIds.main_container, View.class},
        {LayoutIds.splash_screen},
        {LayoutIds.welcome_screen, ViewIds.view_pager, ViewPager.class, ViewIds.view_pager_indicator, CirclePageIndicator.class},
        {LayoutIds.welcome_screen_page, ViewIds.text, TextView.class, ViewIds.text_footer, TextView.class,
            ViewIds.bt_sign_up_ggl, View.class, ViewIds.bt_sign_up_fb, View.class, ViewIds.bt_login, View.class,
            ViewIds.bt_sign_up, View.class, ViewIds.bt_sign_up_why, View.class},
        {LayoutIds.login_sign_up_dialog, ViewIds.email, EditText.class, ViewIds.password, EditText.class,
            ViewIds.authorize_bt, Button.class, ViewIds.forgot_pwd_or_terms_of_usage, TextView.class,
            ViewIds.email_validity, TextView.class, ViewIds.bt_sign_up_fb, View.class, ViewIds.bt_sign_up_ggl, View.class,
            ViewIds.name, EditText.class, ViewIds.password_confirm, EditText.class, ViewIds.password_confirm_group, View.class,
            ViewIds.pwd_quality, TextView.class, ViewIds.pwd_match, TextView.class},
        {LayoutIds.forgot_password_dialog, ViewIds.forgot_email, EditText.class, ViewIds.bt_send_reset_pwd_email, Button.class,
            ViewIds.email_validity, TextView.class},
        {LayoutIds.dialog_layout, ViewIds.dialog_title, TextView.class, ViewIds.dialog_message, TextView.class,
            ViewIds.dialog_list, ListView.class, ViewIds.dialog_positive_button, Button.class,
            ViewIds.dialog_negative_button, Button.class, ViewIds.dialog_buttons_holder, View.class,
            ViewIds.dialog_title_divider, View.class, ViewIds.dialog_content, LinearLayout.class},
        {LayoutIds.player_notification, ViewIds.notif_widget_play_pause, ImageView.class, ViewIds.notif_next_song, View.class,
            ViewIds.notif_close, View.class, ViewIds.notif_song_title, TextView.class, ViewIds.notif_song_artist, TextView.class,
            ViewIds.notif_widget_cover, ImageView.class},
        {LayoutIds.widget_player_home_screen, ViewIds.player_widget_layout, View.class, ViewIds.widget_song_info, TextView.class,
            ViewIds.notif_widget_play_pause, ImageView.class, ViewIds.widget_prev_song, View.class,
            ViewIds.widget_next_song, View.class, ViewIds.notif_widget_cover, ImageView.class},
        {Layouts.tv_player, Ids.surface, SurfaceView.class, Ids.now_playing_song_title, TextView.class,
            Ids.now_playing_artist_name, TextView.class, Ids.now_playing_album_cover, ImageView.class,
            Ids.now_playing_song_current_time, TextView.class, Ids.now_playing_song_total_time, TextView.class,
            Ids.streaming_devices_list, LinearLayout.class, Ids.next_songs, ListView.class,
            R.id.bt_play_pause_img, ImageView.class, R.id.bt_play_pause_text, View.class, R.id.bt_prev_img, ImageView.class,
            R.id.bt_prev_text, View.class, R.id.bt_next_img, ImageView.class, R.id.bt_next_text, View.class,
            R.id.bt_exit_img, ImageView.class, R.id.bt_exit_text, View.class, R.id.bt_volume_img, ImageView.class,
            R.id.bt_volume_text, View.class},
        {Layouts.tv_next_song, Ids.next_song_title, TextView.class, Ids.next_artist_name, TextView.class,
            Ids.next_song_cover, ImageView.class},
        {Layouts.login_sign_up_screen, Ids.email, EditText.class, Ids.password, EditText.class, Ids.facebook_bt, View.class,
            Ids.google_bt, Button.class, Ids.forgot_password, View.class, Ids.authorize_bt, View.class},
        {Layouts.forgot_password_screen, Ids.forgot_email, EditText.class, Ids.forgot_send_request, View.class},
        {Layouts.tv_welcome_screen, Ids.main_text, TextView.class, Ids.sub_text, TextView.class, Ids.qr_code_img, ImageView.class,
            Ids.back_btn, Button.class, Ids.next_btn, Button.class},
    };

    /**
     * All three tests read resources through the application context that Robolectric sets up for
     * the run.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void everyLayoutHoldsTheViewsItsScreenLooksUp() {
        // The ContextThemeWrapper gives the inflater the Theme_OnAir theme, which layouts need in
        // order to resolve any theme attributes they refer to.
        final LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, StyleIds.Theme_OnAir));
        for (final Object[] screen : SCREENS) {
            // screen[0] is the layout id; inflating with a null parent gives a detached tree that
            // is only searched.
            final View root = inflater.inflate((Integer) screen[0], null);
            // Pairs follow the layout: screen[i] is a view id and screen[i + 1] its expected
            // class, so i steps by 2; the splash_screen row has length 1, so the loop is skipped
            // and only inflation is checked.
            for (int i = 1; i < screen.length; i += 2) {
                final View view = root.findViewById((Integer) screen[i]);
                // Names both resources, e.g. startup_screen/main_container, so a failure says
                // which layout and view broke.
                final String where = app.getResources().getResourceEntryName((Integer) screen[0]) + "/"
                        + app.getResources().getResourceEntryName((Integer) screen[i]);
                assertNotNull(where, view);
                // isInstance also accepts subclasses, so a View.class entry only requires that the
                // view exists, while ListView.class requires a ListView or a subclass of it.
                assertTrue(where + " is a " + view.getClass(), ((Class<?>) screen[i + 1]).isInstance(view));
            }
        }
    }

    @Test
    public void pinnedNumbersNameTheResourcesOfTheirNames() throws Exception {
        // public.xml pins these classes' numbers: each field names the resource of its name and type.
        final Object[][] pinned = {{Ids.class, "id"}, {ResourceIds.class, "string"}, {Dimens.class, "dimen"},
            {Colors.class, "raw"}, {ColorIds.class, "color"}, {DimenIds.class, "dimen"}, {StyleIds.class, "style"},
            {MiscResourceIds.class, "xml"}};
        // Each pair holds a constant class and the resource type its fields must have; Colors
        // pairs with raw because its fields name raw files, such as particles_red, which
        // artAndAssetsLoad opens as a raw resource.
        for (final Object[] p : pinned) {
            for (final Field f : ((Class<?>) p[0]).getFields()) {
                // getFields returns public fields, so each must be a static int: getInt(null) on
                // an instance field throws, which fails the test.
                final int id = f.getInt(null);
                final String where = ((Class<?>) p[0]).getSimpleName() + "." + f.getName();
                assertEquals(where, p[1], app.getResources().getResourceTypeName(id));
                // Resource entry names can hold dots where a Java field has underscores, so dots
                // are mapped before comparing; e.g. an entry Theme.OnAir matches
                // StyleIds.Theme_OnAir.
                assertEquals(where, f.getName(), app.getResources().getResourceEntryName(id).replace('.', '_'));
            }
        }
        // The volume_up_msg format must take one numeric argument, and a Byte of 70 must render as
        // Volume up: 70.
        assertEquals("Volume up: 70", app.getString(ResourceIds.volume_up_msg, (byte) 70));
        // Only inequality is checked, so the two colours can change freely as long as the valid
        // and invalid states stay distinct.
        assertNotEquals(app.getResources().getColor(ColorIds.email_pwd_valid), app.getResources().getColor(ColorIds.email_pwd_invalid));
        // WeightedLinearLayout reads its attributes by these indices.
        assertEquals(Arrays.toString(new int[] {R.attr.majorWeight, R.attr.minorWeight, R.attr.majorHeight}),
                Arrays.toString(Styleables.WeightedLinearLayout));
        // The player sends a logged-out user to the launcher activity.
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher entry must resolve to this activity; a null launch intent would
        // fail here with a NullPointerException.
        assertEquals("com.drarara.android.tv.ouya.OUYAStartupActivity", launch.getComponent().getClassName());
    }

    @Test
    public void artAndAssetsLoad() throws Exception {
        // The player masks device icons with the phone icon's alpha, so it must be a bitmap.
        assertNotNull(BitmapFactory.decodeResource(app.getResources(), TVDrawables.ic_stream_device_phone));
        // Each id, including two from the imported R, must resolve through getDrawable; a missing
        // resource makes getDrawable throw rather than return null.
        for (final int drawable : new int[] {DrawableIds.welcome_screen_bg_01, DrawableIds.welcome_screen_bg_02,
                DrawableIds.welcome_screen_bg_03, DrawableIds.ic_notif_play, DrawableIds.ic_notif_pause, DrawableIds.ic_notif_logo,
                DrawableIds.list_selector, R.drawable.ic_ouya_o,
                R.drawable.ic_ouya_dpad_up_down}) {
            assertNotNull(app.getResources().getDrawable(drawable));
        }
        for (final int anim : new int[] {Animations.slide_in_left, Animations.slide_in_right, Animations.slide_out_left,
                Animations.slide_out_right}) {
            // loadAnimation parses each animation's XML, so a malformed or missing animation fails
            // here rather than at a fragment transition.
            assertNotNull(AnimationUtils.loadAnimation(app, anim));
        }
        // try-with-resources closes both streams even when the assertion fails.
        try (InputStream font = app.getAssets().open("fonts/helveticaneue.ttf");
             InputStream video = app.getResources().openRawResource(Colors.particles_red)) {
            // read returns -1 only at end of stream, so reading one byte from each proves the font
            // asset and the raw video are present and not empty.
            assertTrue(font.read() >= 0 && video.read() >= 0);
        }
    }
}
