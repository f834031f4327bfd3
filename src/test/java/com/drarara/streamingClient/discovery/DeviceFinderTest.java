/*
 * Runs two DeviceFinder instances in one JVM over loopback and checks, through a waiting listener,
 * that each finder reports the other. Both tests advertise one local address through
 * NetworkHelper.setLocalIp, and forgetLocalIp resets that static field after each test. Each
 * finder is paused and then given its listener. The finally block calls start on both finders even
 * when an assertion fails.
 */
package com.drarara.streamingClient.discovery;

import static org.junit.Assert.assertEquals;

import com.drarara.Device;
import com.drarara.DeviceListListener;
import com.drarara.DeviceType;
import com.drarara.messaging.model.DeviceMsg;
import com.drarara.playback.PlayerControl;
import com.drarara.util.NetworkHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class DeviceFinderTest {

	/** Waits until the finder reports connected devices. */
	static class Found implements DeviceListListener {
		/**
		 * Replaced rather than appended on each update, so await sees the latest list; guarded by
		 * this object's monitor.
		 */
		List<Device> devices = new ArrayList<Device>();

		@Override
		public synchronized void onDevicesUpdated(PlayerControl playerControl, Collection<Device> found) {
			devices = new ArrayList<Device>(found);
			notifyAll();
		}

		/**
		 * Loops until a non-empty list arrives or 20 s pass, waiting only for the time left; on
		 * timeout it returns the empty list and the caller's size check fails.
		 */
		synchronized List<Device> await() throws InterruptedException {
			long end = System.currentTimeMillis() + 20000;
			while (devices.isEmpty() && System.currentTimeMillis() < end) {
				wait(end - System.currentTimeMillis());
			}
			return devices;
		}
	}

	@After
	public void forgetLocalIp() throws Exception {
		// Clears the cached static address by reflection so the value one test sets does not reach
		// later tests.
		Field localIp = NetworkHelper.class.getDeclaredField("localIp");
		localIp.setAccessible(true);
		localIp.set(null, null);
	}

	@Test(timeout = 60000)
	public void twoFindersOnLoopbackFindEachOther() throws Exception {
		// both advertise 127.0.0.2, a loopback address the finders dial (127.0.0.1 they refuse)
		NetworkHelper.setLocalIp(2 << 24 | 127);
		DeviceFinder b = new DeviceFinder(2, null);
		// B gets its free port before A is built, because A's list entry for B carries that port.
		b.port = NetworkHelper.findFreePort(0);
		// A knows B from the server's list; B learns of A when A calls
		DeviceFinder a = new DeviceFinder(1, Arrays.asList(new DeviceMsg(2L, "127.0.0.2", b.port, DeviceType.SC)));
		Found foundByA = new Found();
		Found foundByB = new Found();
		try {
			b.pause();
			b.setUrlCallback(foundByB);
			a.pause();
			a.setUrlCallback(foundByA);

			List<Device> seenByA = foundByA.await();
			assertEquals(1, seenByA.size());
			assertEquals(Long.valueOf(2), seenByA.get(0).getDeviceId());
			assertEquals("127.0.0.2", seenByA.get(0).getName());
			// B was listed with SC alone, so these three roles do not come from A's list entry.
			assertEquals(Arrays.asList(DeviceType.MP, DeviceType.SC, DeviceType.SH),
					new ArrayList<DeviceType>(seenByA.get(0).getDeviceMsg().roles));
			List<Device> seenByB = foundByB.await();
			assertEquals(1, seenByB.size());
			assertEquals(Long.valueOf(1), seenByB.get(0).getDeviceId());
		} finally {
			a.start();
			b.start();
		}
	}

	@Test(timeout = 60000)
	public void deviceListedOnLoopbackIsDialledOnceItCallsFromItsAddress() throws Exception {
		NetworkHelper.setLocalIp(2 << 24 | 127);
		// A knows B only under 127.0.0.1, which it refuses to dial; B's call tells A B's address
		DeviceFinder a = new DeviceFinder(1, Arrays.asList(new DeviceMsg(2L, "127.0.0.1", 0, DeviceType.SC)));
		// A needs a fixed port because B's list names A at this port, while B's entry in A's list
		// has port 0.
		a.port = NetworkHelper.findFreePort(0);
		DeviceFinder b = new DeviceFinder(2, Arrays.asList(new DeviceMsg(1L, "127.0.0.2", a.port, DeviceType.SC)));
		b.port = NetworkHelper.findFreePort(0);
		Found foundByA = new Found();
		try {
			a.pause();
			a.setUrlCallback(foundByA);
			// A gives up on the loopback address before B calls
			Thread.sleep(500);
			b.pause();
			b.setUrlCallback(new Found());

			List<Device> seenByA = foundByA.await();
			assertEquals(1, seenByA.size());
			assertEquals(Long.valueOf(2), seenByA.get(0).getDeviceId());
			assertEquals("127.0.0.2", seenByA.get(0).getName());
		} finally {
			a.start();
			b.start();
		}
	}
}
