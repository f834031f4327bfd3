/*
 * Calls AudioManager's register and unregister methods for remote control clients by reflection,
 * using the client class from RemoteControlClientHandle. If the class or either method cannot be
 * found, available stays false and both calls do nothing.
 */
package com.drarara.android.commons.remotecontrol;

import android.media.AudioManager;
import android.util.Log;

import java.lang.reflect.Method;

public class RemoteControlHelper {

	private static Method registerMethod;
	private static Method unregisterMethod;
	private static boolean available = false;

	static {
		try {
			Class<AudioManager> aclass = AudioManager.class;
			
			Class<?> RemoteControlClient = RemoteControlClientHandle.getClientClass(
				RemoteControlHelper.class.getClassLoader()
			);
			
			registerMethod = aclass.getMethod(
				"registerRemoteControlClient",
				RemoteControlClient
			);
			unregisterMethod = AudioManager.class.getMethod(
				"unregisterRemoteControlClient",
				RemoteControlClient
			);
			// Set only after both lookups succeed, so a partial lookup leaves the helper disabled.
			available = true;
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (IllegalArgumentException e) {
		} catch (SecurityException e) {
		}
	}

	public static void registerClient(AudioManager audioManager, RemoteControlClientHandle client) {
		if (available) {
			try {
				registerMethod.invoke(audioManager, client.getRemoteControlClient());
			} catch (Exception e) {
				// Invocation failures are logged rather than thrown, so callers such as the focus
				// handling carry on.
				Log.e("RemoteControlHelper", e.getMessage(), e);
			}
		}
	}

	public static void unregisterClient(AudioManager audioManager, RemoteControlClientHandle client) {
		if (available) {
			try {
				unregisterMethod.invoke(audioManager, client.getRemoteControlClient());
			} catch (Exception e) {
				Log.e("RemoteControlHelper", e.getMessage(), e);
			}
		}
	}
	
}
