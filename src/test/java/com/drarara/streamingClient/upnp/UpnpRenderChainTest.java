/*
 * Checks UpnpDeviceDiscovery against a cling UpnpServiceImpl whose registry holds RemoteDevice
 * objects built in the test. LastDevices keeps the latest list the discovery reported, and the
 * assertions read it right after registry changes with no wait. The first test follows one
 * renderer from discovery to playback and reads the actions and transport state recorded on the
 * device.
 */
package com.drarara.streamingClient.upnp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.drarara.Device;
import com.drarara.DeviceListListener;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.PlayerControl;
import com.drarara.playback.StreamSession;
import com.drarara.util.OnAirUrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.teleal.cling.UpnpServiceImpl;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.ServiceType;
import org.teleal.cling.model.types.UDAServiceId;

public class UpnpRenderChainTest {

	/** The devices the discovery reported last. */
	static class LastDevices implements DeviceListListener {
		List<Device> devices = new ArrayList<Device>();

		@Override
		public void onDevicesUpdated(PlayerControl playerControl, Collection<Device> found) {
			// Not synchronized and never waited on: the tests read it as soon as addDevice or
			// setUrlCallback returns.
			devices = new ArrayList<Device>(found);
		}
	}

	@Test
	public void discoveredRendererIsStoppedGivenTheSongAndPlays() throws Exception {
		UpnpServiceImpl upnp = new UpnpServiceImpl();
		RemoteDevice tv = RemoteDevice.createRenderer("tv-1", "Living room TV", "127.0.0.1");
		// Added before the discovery exists, so the device has to be picked up when setUrlCallback
		// is called.
		upnp.getRegistry().addDevice(tv);
		LastDevices listener = new LastDevices();

		new UpnpDeviceDiscovery(upnp).setUrlCallback(listener);

		assertEquals(1, listener.devices.size());
		Device found = listener.devices.get(0);
		// The reported name is the device's address and the label is the id passed first to
		// createRenderer.
		assertEquals("127.0.0.1", found.getName());
		assertEquals("tv-1", found.getLabel());

		// the server's id for the device, as ReachableDeviceManager writes it back after uploading
		found.setDeviceId(77L);
		StreamSession session = found.getConnectionState();
		assertEquals(77L, session.getPosition());
		session.flush();
		SongMsg song = new SongMsg("Night & Day");
		song.artist = "Ella";
		session.sendSync(OnAirUrlBuilder.fromUrl("http://127.0.0.1:9885/DraraRa.mp3?play_id=5"), null, song);

		// Waits up to 10 s for seven actions in this order: the renderer is stopped and queried
		// before the URI is set and Play is sent.
		assertEquals(Arrays.asList("Stop", "GetTransportInfo", "GetProtocolInfo", "GetPositionInfo",
				"PrepareForConnection", "SetAVTransportURI", "Play"), tv.getState().awaitActions(7, 10000));
		// The session appends chunked_streaming=false to the song URL.
		assertEquals("http://127.0.0.1:9885/DraraRa.mp3?play_id=5&chunked_streaming=false", tv.getState().getTransportUri());
		// The title's ampersand is escaped as &amp; and the album, never set, is an empty element.
		assertTrue(tv.getState().getTransportMetadata(),
				tv.getState().getTransportMetadata().contains("<dc:title>Night &amp; Day</dc:title><upnp:album></upnp:album><upnp:artist>Ella</upnp:artist>"));
		assertEquals("PLAYING", tv.getState().getTransportState());
		upnp.shutdown();
	}

	@Test
	public void devicesWithoutRenderingControlAreNoRenderers() {
		UpnpServiceImpl upnp = new UpnpServiceImpl();
		LastDevices listener = new LastDevices();
		new UpnpDeviceDiscovery(upnp).setUrlCallback(listener);

		// Built from a renderer's identity but with only an AVTransport service, so the discovery
		// reports nothing.
		upnp.getRegistry().addDevice(new RemoteDevice(RemoteDevice.createRenderer("nas-1", "NAS", "127.0.0.1").getIdentity(), new DeviceDetails("NAS"),
				new RemoteService(new ServiceType("schemas-upnp-org", "AVTransport", 1), new UDAServiceId("AVTransport"), "Play")));
		assertEquals(0, listener.devices.size());

		RemoteDevice tv = RemoteDevice.createRenderer("tv-2", "TV", "127.0.0.1");
		upnp.getRegistry().addDevice(tv);
		assertEquals(1, listener.devices.size());
		// Removing the renderer makes the discovery report an empty list again.
		upnp.getRegistry().removeDevice(tv);
		assertEquals(0, listener.devices.size());
		upnp.shutdown();
	}
}
