/*
 * Robolectric tests of the TV player screen, fed by a second "laptop" device that the harness
 * registers with the stub server. laptopPlays uploads four songs and a cover, then queues the
 * songs and plays the first through the server's HTTP API. The tests then open the player, either
 * through the OUYA startup screen or directly after logIn. They check the title, times, next
 * songs, cover and streaming devices, and check that OUYA and remote keys show their toasts and
 * change the controller's state. The last test delivers a pushed GCM message by hand through the
 * receiver, the intent service and the backend service. The songIds and laptopAuth fields only
 * hold values after laptopPlays has run.
 */
package com.drarara.android.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.drarara.android.commons.services.GCMIntentService;
import com.drarara.android.tv.ouya.OUYAPlayerActivity;
import com.drarara.android.tv.ouya.R;
import com.drarara.android.tv.ouya.OUYAStartupActivity;
import com.drarara.messaging.control.ControllerMessage;
import com.drarara.messaging.control.OnAirMessage;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.messaging.model.LibUpdateMsg;
import com.drarara.messaging.model.LibUpdateResponseMsg;
import com.drarara.messaging.model.PlaySongPayload;
import com.drarara.messaging.model.PlayerQueue;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.SongMsg;
import com.drarara.player.state.PlayerEventAdapter;
import com.drarara.util.ApiUtils;
import com.google.android.gcm.OnAirGCMBroadcastReceiver;
import com.google.gson.Gson;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The player screen with what plays, what comes next and where it streams; the remote and OUYA keys. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest extends TVHarness {

	/**
	 * Built by ApiUtils so the bodies sent here are serialized the same way as in the messaging
	 * API.
	 */
	private final Gson gson = ApiUtils.createGson();
	/**
	 * Server ids of the uploaded songs, taken from the first row of the mapped ids; the queue and
	 * play_song use them in this order.
	 */
	private long[] songIds;
	/**
	 * The laptop's credentials; element 5 is sent as lib_id.
	 */
	private String[] laptopAuth;

	/** The user's laptop holds four songs of an album with a cover and plays the first. */
	private void laptopPlays(String email) throws Exception {
		String[] auth = laptopAuth = otherDevice(email, "MP,SH");
		LibUpdateMsg up = new LibUpdateMsg();
		up.changedSongs = new ArrayList<SongMsg>();
		for (String title : new String[] { "One", "Two", "Three", "Four" }) {
			SongMsg s = new SongMsg();
			// The id is computed before the add, so the songs get -1, -2, -3 and -4: distinct and
			// negative until the server maps them.
			s.temporaryInternalId = (long) -up.changedSongs.size() - 1;
			s.artist = "The Band";
			s.album = "The Album";
			s.title = title;
			s.trackNo = up.changedSongs.size() + 1;
			// 200 seconds, which the player shows as " / 3:20".
			s.time = 200;
			up.changedSongs.add(s);
		}
		songIds = gson.fromJson(http("PUT", "/lib/update?lib_id=" + auth[5], gson.toJson(up).getBytes("UTF-8"), auth), LibUpdateResponseMsg.class)
				.getMappedIDs()[0];
		ByteArrayOutputStream cover = new ByteArrayOutputStream();
		// A black 64 by 64 JPEG, written in memory; it only has to decode so the cover view gets a
		// drawable.
		ImageIO.write(new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "jpg", cover);
		// Album and artist match the songs' fields, with "+" standing for spaces in the query.
		http("POST", "/lib/uploaded_cover_art?album=The+Album&artist=The+Band", cover.toByteArray(), auth);
		// the album is queued and its first song played
		PlayerQueue.PlayerQueueDelta queue = new PlayerQueue.PlayerQueueDelta(0);
		queue.ids = new ArrayList<Long>();
		for (long id : songIds) {
			queue.ids.add(id);
		}
		PlaySongPayload play = new PlaySongPayload();
		// The queue travels in the same request as play_song, so the play starts with all four
		// songs queued.
		play.playerStateUpdate = new PlayerStateDeltaMsg().queue(queue);
		http("POST", "/backend/play_song?songId=" + songIds[0], gson.toJson(play).getBytes("UTF-8"), auth);
	}

	private static String text(TVPlayerActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The failure message includes the latest toast, which shows what was seen instead.
	 */
	private static void awaitToast(TVPlayerActivity a, String message) throws Exception {
		awaitTrue("toast " + message + " (last: " + ShadowToast.getTextOfLatestToast() + ")", () -> message.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Finds this TV among the controller's devices by its session id; it throws if the device list
	 * does not hold it yet.
	 */
	private DeviceMsg ownDevice() {
		for (DeviceMsg d : service.getPlayerController().getDevices()) {
			if (d.getIdLong().equals(service.getSessionId())) {
				return d;
			}
		}
		throw new AssertionError("own device not known");
	}

	@Test
	public void playerShowsTheSongWhatComesNextAndTheDevices() throws Exception {
		signUp("ann@example.com");
		laptopPlays("ann@example.com");
		OUYAPlayerActivity a = next(Robolectric.buildActivity(OUYAStartupActivity.class).setup().get(), OUYAPlayerActivity.class);
		awaitTrue("now playing", () -> "One".equals(text(a, Ids.now_playing_song_title)));
		assertEquals("The Band", text(a, Ids.now_playing_artist_name));
		assertEquals(" / 3:20", text(a, Ids.now_playing_song_total_time));
		// "0:0" means the song is still within its first ten seconds.
		assertTrue(text(a, Ids.now_playing_song_current_time).startsWith("0:0"));
		ListView next = (ListView) a.findViewById(Ids.next_songs);
		// Four queued songs minus the one playing leaves 3.
		awaitTrue("next songs", () -> next.getAdapter().getCount() == 3);
		assertEquals("Two", ((SongMsg) next.getAdapter().getItem(0)).title);
		ImageView cover = (ImageView) a.findViewById(Ids.now_playing_album_cover);
		awaitTrue("cover", () -> cover.getDrawable() != null);
		// the TV has added itself to the devices that play the music; the list shows it once a device changes
		awaitTrue("streaming", () -> ownDevice().isStreamingTo());
		// A volume change on this TV counts as a device change, which makes the list refresh.
		http("PUT", "/backend/set_volume?volume=30&deviceId=" + service.getSessionId(), null, laptopAuth);
		LinearLayout devices = (LinearLayout) a.findViewById(Ids.streaming_devices_list);
		// A single child: this TV is the only device streaming.
		awaitTrue("streaming devices", () -> devices.getChildCount() == 1);
	}

	@Test
	public void ouyaButtonsAndTheirIcons() throws Exception {
		signUp("ann@example.com");
		laptopPlays("ann@example.com");
		OUYAPlayerActivity a = next(Robolectric.buildActivity(OUYAStartupActivity.class).setup().get(), OUYAPlayerActivity.class);
		ImageView o = (ImageView) a.findViewById(R.id.bt_play_pause_img);
		assertEquals(R.drawable.ic_ouya_o, shadowOf(o.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, a.findViewById(R.id.bt_play_pause_text).getVisibility());
		assertEquals(R.drawable.ic_ouya_dpad_up_down, shadowOf(((ImageView) a.findViewById(R.id.bt_volume_img)).getDrawable()).getCreatedFromResId());
		awaitTrue("now playing", () -> "One".equals(text(a, Ids.now_playing_song_title)));

		key(a, KeyEvent.KEYCODE_BUTTON_Y);
		awaitToast(a, a.getString(ResourceIds.next_song_msg));
		awaitTrue("next song", () -> "Two".equals(text(a, Ids.now_playing_song_title)));
		key(a, KeyEvent.KEYCODE_BUTTON_X);
		awaitToast(a, a.getString(ResourceIds.prev_song_msg));
		awaitTrue("previous song", () -> "One".equals(text(a, Ids.now_playing_song_title)));
		key(a, KeyEvent.KEYCODE_BUTTON_A);
		awaitToast(a, a.getString(ResourceIds.pause_msg));
		awaitTrue("paused", () -> !service.getPlayerController().getPlayerState().isPlaying());
		key(a, KeyEvent.KEYCODE_BUTTON_A);
		awaitToast(a, a.getString(ResourceIds.play_msg));
		awaitTrue("playing", () -> service.getPlayerController().getPlayerState().isPlaying());

		// The byte is promoted to int in volume + 10, so each key press is expected to move the
		// volume by 10 and DPAD_DOWN to return it to the start value.
		byte volume = ownDevice().getVolume();
		key(a, KeyEvent.KEYCODE_DPAD_UP);
		awaitToast(a, a.getString(ResourceIds.volume_up_msg, volume + 10));
		awaitTrue("volume up", () -> ownDevice().getVolume() == volume + 10);
		key(a, KeyEvent.KEYCODE_DPAD_DOWN);
		awaitToast(a, a.getString(ResourceIds.volume_down_msg, volume));
		awaitTrue("volume down", () -> ownDevice().getVolume() == volume);
	}

	@Test
	public void remoteKeysOnTheTvPlayer() throws Exception {
		signUp("ann@example.com");
		laptopPlays("ann@example.com");
		logIn();
		// logIn comes first because a player with no session goes back to the launcher.
		TVPlayerActivity a = Robolectric.buildActivity(TVPlayerActivity.class).setup().get();
		awaitTrue("now playing", () -> "One".equals(text(a, Ids.now_playing_song_title)));
		// On the TV player, DPAD_RIGHT and MEDIA_REWIND stand for next and previous, where the
		// OUYA player uses Y and X.
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		awaitToast(a, a.getString(ResourceIds.next_song_msg));
		awaitTrue("next song", () -> "Two".equals(text(a, Ids.now_playing_song_title)));
		key(a, KeyEvent.KEYCODE_MEDIA_REWIND);
		awaitToast(a, a.getString(ResourceIds.prev_song_msg));
		awaitTrue("previous song", () -> "One".equals(text(a, Ids.now_playing_song_title)));
		key(a, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		awaitToast(a, a.getString(ResourceIds.pause_msg));
		awaitTrue("paused", () -> !service.getPlayerController().getPlayerState().isPlaying());
	}

	/** While the player shows, the backend's services run: a message pushed to the TV is carried out at once. */
	@Test
	public void pushedMessageIsCarriedOutWhilePlayerShows() throws Exception {
		OUYAPlayerActivity a = player("cy@example.com");
		// A one-element array lets the listener write a flag the test thread reads.
		boolean[] deactivated = new boolean[1];
		service.addListener(new PlayerEventAdapter() {
			@Override
			public void onDeactivate() {
				deactivated[0] = true;
			}
		}, "test", null);
		// Clearing the started services makes the next getNextStartedService call return the
		// service the receiver starts.
		shadowOf(a.getApplication()).clearStartedServices();
		a.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setComponent(new ComponentName(a, OnAirGCMBroadcastReceiver.class))
				.putExtra("onair_msg", new OnAirMessage(new ControllerMessage(ControllerMessage.Command.deactivate)).toMessage()));
		// Idling the main looper runs the broadcast receiver, which starts the GCM intent service.
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(GCMIntentService.class, shadowOf(a.getApplication()).getNextStartedService()).create().handleIntent();
		// Robolectric only records startService calls, so the backend's onStartCommand is called
		// here by hand.
		service.onStartCommand(shadowOf(a.getApplication()).getNextStartedService(), 0, 1);
		awaitTrue("pushed message carried out", () -> deactivated[0]);
	}
}
