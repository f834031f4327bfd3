/*
 * Checks how MessageServersMsg picks a hub server for a device: the slot comes from the absolute
 * hash of "D_" plus the device id, modulo the server count. Other servers follow as servers are
 * marked offline, and only non-empty slots are used.
 */
package com.drarara.messaging.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The hub server a device connects to: hash of its channel, skipping empty and offline entries. */
public class MessageServersMsgTest {

	private static final String DEVICE = "4711";

	@Test
	public void serverListFromTheServerPicksByChannelHashAndSkipsOfflineOnes() {
		MessageServersMsg servers = new com.google.gson.Gson().fromJson(
				"{\"messageServerUrls\":[\"http://a:1\",\"http://b:2\",\"http://c:3\"]}", MessageServersMsg.class);
		List<String> urls = Arrays.asList("http://a:1", "http://b:2", "http://c:3");
		String first = urls.get(Math.abs(("D_" + DEVICE).hashCode()) % 3);

		assertEquals(first + "/channel?device_id=" + DEVICE + "&user=u1&streaming_comet=true",
				servers.getMessageServerUrl(DEVICE, "u1", true));
		// Without a user, neither user nor streaming_comet is appended.
		assertEquals(first + "/channel?device_id=" + DEVICE, servers.getMessageServerUrl(DEVICE, null, true));

		servers.markMessageServerOffline(DEVICE);
		String second = servers.getMessageServer(DEVICE, null);
		assertNotEquals(first, second);
		// With the flag false, the offline URL carries no streaming_comet.
		assertEquals(Arrays.asList(first + "/channel?device_id=" + DEVICE + "&user=u1"),
				servers.getOfflineMessageServersForDevice(DEVICE, "u1", false));

		servers.markMessageServerOffline(DEVICE);
		servers.markMessageServerOffline(DEVICE);
		// Three servers and three markings leave no server to pick.
		assertNull(servers.getMessageServerUrl(DEVICE, "u1", true));
	}

	@Test
	public void emptySlotsAreNeverChosen() {
		MessageServersMsg servers = new MessageServersMsg();
		servers.messageServerUrls.set(37, "http://only:9");
		servers.messageServerUrls.set(38, "");
		for (String device : new String[] { "1", "2", "QR_x", "99999" }) {
			assertEquals("http://only:9", servers.getMessageServer(device, null));
		}
		// size() counts only the one non-empty slot.
		assertEquals(1, servers.size());
	}
}
