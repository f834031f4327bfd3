/*
 * Push intents carry an OnAirMessage in their onair_msg extra. A GCM intent goes through
 * OnAirGCMBroadcastReceiver, then GCMIntentService. An ADM intent goes straight to
 * ADMIntentService. In both cases the intent that the push service starts is passed to
 * BackendService.onStartCommand. Before each delivery the started-service list is cleared, so the
 * intents read off it are the ones this delivery produced. Recorder notes playback states and
 * deactivation as the service reports them.
 */
package com.drarara.android.commons.backend;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.drarara.android.commons.services.ADMIntentService;
import com.drarara.android.commons.services.GCMIntentService;
import com.drarara.messaging.control.ControllerMessage;
import com.drarara.messaging.control.OnAirMessage;
import com.drarara.messaging.model.PlayerStateDeltaMsg;
import com.drarara.messaging.model.PlayerStateMsg.PlaybackState;
import com.drarara.player.state.PlayerEventAdapter;
import com.google.android.gcm.OnAirGCMBroadcastReceiver;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A push message delivered to GCMIntentService or ADMIntentService runs in BackendService as
 * a hub message. Android's part (starting the services an intent names) is done by the test.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServicePushTest extends BackendServiceHarness {

	/**
	 * Callbacks come from the service while the test thread reads states, so a copy-on-write list
	 * lets indexOf and lastIndexOf run without locking.
	 */
	static final class Recorder extends PlayerEventAdapter {
		final List<PlaybackState> states = new CopyOnWriteArrayList<PlaybackState>();
		/**
		 * volatile for the same reason: the service sets it and awaitTrue reads it.
		 */
		volatile boolean deactivated;

		@Override
		public void onPlaybackStateChanged(PlaybackState playbackState, Boolean shuffle) {
			states.add(playbackState);
		}

		@Override
		public void onDeactivate() {
			deactivated = true;
		}
	}

	/**
	 * A ui delta that sets only the paused flag, serialized for the onair_msg extra. The tests
	 * expect true to show up as PAUSED and false as PLAYING.
	 */
	static String uiMessage(boolean paused) {
		OnAirMessage m = new OnAirMessage();
		m.ui = new PlayerStateDeltaMsg().songPaused(paused);
		return m.toMessage();
	}

	/** What Android does with the intents the app starts: the next one goes to its service. */
	static Intent nextStartedService() {
		// Each call takes the next started intent off the list, so callers clear the list before
		// the intents they expect are started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
	}

	void deliverGcm(BackendService service, Intent push) {
		// Cleared so that the two intents read below are the receiver's and GCMIntentService's,
		// not ones left from earlier steps.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		push.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), OnAirGCMBroadcastReceiver.class));
		RuntimeEnvironment.getApplication().sendBroadcast(push);
		// Runs the broadcast on the main looper, where the receiver starts GCMIntentService.
		shadowOf(Looper.getMainLooper()).idle();
		// The first started intent runs GCMIntentService; the second, which GCMIntentService
		// starts for BackendService, goes to onStartCommand.
		Robolectric.buildIntentService(GCMIntentService.class, nextStartedService()).create().handleIntent();
		service.onStartCommand(nextStartedService(), 0, 1);
	}

	@Test
	public void gcmAndAdmMessagesRunAsHubMessages() throws Exception {
		BackendService service = startService();
		signUp(service, "fay@example.com");
		logIn(service);
		Recorder ui = new Recorder();
		service.addListener(ui, "test", null);
		// This device's id, sent as device_id so that the push is addressed to this device.
		String me = service.getSessionId().toString();

		deliverGcm(service, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("onair_msg", uiMessage(true)).putExtra("device_id", me));
		awaitTrue("GCM message", () -> ui.states.contains(PlaybackState.PAUSED));

		Intent adm = new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("onair_msg", uiMessage(false)).putExtra("device_id", me);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		// ADM has no receiver step: the intent goes straight to ADMIntentService, and the one
		// intent it starts goes to BackendService.
		Robolectric.buildIntentService(ADMIntentService.class, adm).create().handleIntent();
		service.onStartCommand(nextStartedService(), 0, 1);
		awaitTrue("ADM message", () -> ui.states.contains(PlaybackState.PLAYING));

		// a message without device_id is for this device
		deliverGcm(service, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("onair_msg", uiMessage(true)));
		// states already holds PAUSED and PLAYING from the earlier pushes, so the wait compares
		// positions. With [PAUSED, PLAYING], a new PAUSED at index 2 comes after PLAYING at index
		// 1.
		awaitTrue("message without device_id", () -> ui.states.lastIndexOf(PlaybackState.PAUSED) > ui.states.indexOf(PlaybackState.PLAYING));
		// so is an ADM message without device_id
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		Robolectric.buildIntentService(ADMIntentService.class, new Intent("com.amazon.device.messaging.intent.RECEIVE").putExtra("onair_msg", uiMessage(false))).create().handleIntent();
		service.onStartCommand(nextStartedService(), 0, 1);
		// Likewise the last PLAYING must come after the last PAUSED, so only this newest push can
		// satisfy the wait.
		awaitTrue("ADM message without device_id", () -> ui.states.lastIndexOf(PlaybackState.PLAYING) > ui.states.lastIndexOf(PlaybackState.PAUSED));
		service.onLogout();
	}

	@Test
	public void messageBeforeLoginWaitsForTheBackend() throws Exception {
		BackendService service = startService();
		signUp(service, "hal@example.com");
		Recorder ui = new Recorder();
		// The listener is added before any login, and logIn is never called: the push alone must
		// lead to the login.
		service.addListener(ui, "test", null);

		// no backend yet: the message is kept, and the service logs in to run it
		deliverGcm(service, new Intent("com.google.android.c2dm.intent.RECEIVE")
				.putExtra("onair_msg", new OnAirMessage(new ControllerMessage(ControllerMessage.Command.deactivate)).toMessage()));
		// The deactivate command reaches the listener only once the kept message runs.
		awaitTrue("queued message run after login", () -> ui.deactivated);
		awaitTrue("logged in", () -> service.isInitialized());
		service.onLogout();
	}
}
