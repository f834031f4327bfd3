package com.drarara.android.commons.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.service.DeviceService;
import com.drarara.ConnectivityListener;
import com.drarara.android.commons.StringResources;
import com.drarara.android.commons.backend.player.ArtworkBackend;
import com.drarara.android.commons.receivers.ConnectivityChangeReceiver;
import com.drarara.messaging.model.DeviceMsg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.RemoteDevice;

/**
 * A connectivity change reaches BackendService's listeners; a Connect SDK and a UPnP
 * renderer found through their stand-ins are reported with devices/set_reachable_devices and play
 * the song this device streams to them.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendServiceRenderersTest extends BackendServiceHarness {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static DeviceMsg named(List<DeviceMsg> devices, String name) {
		for (DeviceMsg d : devices) {
			if (name.equals(d.name)) {
				return d;
			}
		}
		return null;
	}

	@Test
	public void connectivityAndRenderersReachTheServer() throws Exception {
		FakeMediaStore.addSong(1, BackendServiceLibraryTest.writeMp3(tmp.newFile("song.mp3"), 400).getAbsolutePath(), 10000, "Artist", "Album", "Song", "1", 7);
		Robolectric.setupContentProvider(FakeMediaStore.class, "media");
		BackendService service = startService();
		signUp(service, "lee@example.com");
		Remote viewer = new Remote("lee@example.com", "viewer", "CT");
		BackendServicePlayerTest.Recorder ui = new BackendServicePlayerTest.Recorder();
		service.addListener(ui, "test", null);
		logIn(service);
		awaitTrue("library", () -> ui.updatedTitles.contains("Song"));

		// Wi-Fi comes up: Android's broadcast reaches the service's connectivity listeners
		final List<Boolean> heard = new ArrayList<Boolean>();
		service.addConnectivityListener(new ConnectivityListener() {
			@Override
			public void connectivityChanged(String localAddress, Boolean wifi) {
				heard.add(wifi);
			}
		});
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
				.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi)
				.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), ConnectivityChangeReceiver.class)));
		shadowOf(Looper.getMainLooper()).idle();
		service.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 1);
		assertEquals(Arrays.asList(Boolean.TRUE), heard);

		// renderers appear on the network
		ConnectableDevice tv = new ConnectableDevice("Living room TV", "127.0.0.1", new DeviceService("Chromecast", "cc-1"), "MediaPlayer.Display.Audio");
		DiscoveryManager.getInstance().addDevice(tv);
		// each renderer has its own address, as on a LAN: the upload compares the reported addresses
		RemoteDevice speaker = RemoteDevice.createRenderer("uuid:speaker-1", "Kitchen speaker", "127.0.0.2");
		((AndroidUpnpService) upnp.onBind(null)).get().getRegistry().addDevice(speaker);
		awaitTrue("renderers reported", () -> named(new ArrayList<DeviceMsg>(viewer.state().onlineDevices), "Living room TV") != null
				&& named(new ArrayList<DeviceMsg>(viewer.state().onlineDevices), "Kitchen speaker") != null);
		List<DeviceMsg> online = new ArrayList<DeviceMsg>(viewer.state().onlineDevices);
		String tvId = named(online, "Living room TV").id.toString();
		String speakerId = named(online, "Kitchen speaker").id.toString();

		// they play what this device streams them: the first song, from its start
		ArtworkBackend player = service.getPlayerController();
		player.setStreamingClients(Arrays.asList(tvId, speakerId));
		awaitTrue("streaming to them", () -> Boolean.TRUE.equals(viewer.state().getOnlineDevice(Long.parseLong(speakerId)).isStreamingTo));
		player.playNext(StringResources.ga_category_ouya, StringResources.ga_label_remote_control_client);
		awaitTrue("TV plays", () -> ConnectableDevice.PLAYING.equals(tv.getState()));
		// the relay's URL names the song play and the renderer it streams to
		assertTrue(tv.getMediaUrl(), tv.getMediaUrl().contains("play_id=1") && tv.getMediaUrl().contains("renderer_id=" + tvId));
		awaitTrue("speaker plays", () -> "PLAYING".equals(speaker.getState().getTransportState()));
		assertTrue(speaker.getState().getTransportUri(), speaker.getState().getTransportUri().contains("renderer_id=" + speakerId));
		// the renderers are stopped before the UPnP service goes, and the logout completes
		service.onLogout();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
