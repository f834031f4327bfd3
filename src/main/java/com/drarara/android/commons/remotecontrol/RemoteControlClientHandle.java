package com.drarara.android.commons.remotecontrol;

import android.app.PendingIntent;
import android.media.RemoteControlClient;

import java.lang.reflect.Method;

/**
 * Reflective wrapper around the lock-screen RemoteControlClient. When the class or its methods
 * cannot be found, available stays false and every method is a no-op, like RemoteMetadataEditor.
 */
public final class RemoteControlClientHandle {

	static boolean available = false;
	private static Class<?> clientClass;
	private static Method
		setPlaybackStateMethod,
		setTransportControlFlagsMethod,
		editMetadataMethod;

	static {
		try {
			clientClass = getClientClass(RemoteControlClientHandle.class.getClassLoader());
			setPlaybackStateMethod = clientClass.getMethod("setPlaybackState", Integer.TYPE);
			setTransportControlFlagsMethod = clientClass.getMethod("setTransportControlFlags", Integer.TYPE);
			editMetadataMethod = clientClass.getMethod("editMetadata", Boolean.TYPE);
			available = true;
		} catch (ClassNotFoundException e) {
		} catch (NoSuchMethodException e) {
		} catch (SecurityException e) {
		}
	}

	private Object remoteControlClient;

	static Class<?> getClientClass(ClassLoader classLoader) throws ClassNotFoundException {
		return classLoader.loadClass("android.media.RemoteControlClient");
	}

	/**
	 * The media button intent is sent when a lock-screen control is pressed.
	 */
	public RemoteControlClientHandle(PendingIntent mediaButtonIntent) {
		if (available) {
			try {
				remoteControlClient = clientClass.getConstructor(PendingIntent.class).newInstance(mediaButtonIntent);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}

	/**
	 * Offers play/pause, previous and next; the keys then reach RemoteControlReceiver through the
	 * media button intent.
	 */
	public final void register() {
		invoke(setTransportControlFlagsMethod, RemoteControlClient.FLAG_KEY_MEDIA_PLAY_PAUSE
				| RemoteControlClient.FLAG_KEY_MEDIA_PLAY
				| RemoteControlClient.FLAG_KEY_MEDIA_PAUSE
				| RemoteControlClient.FLAG_KEY_MEDIA_PREVIOUS
				| RemoteControlClient.FLAG_KEY_MEDIA_NEXT);
	}

	public final Object getRemoteControlClient() {
		return remoteControlClient;
	}

	public final void setPlaybackState(int state) {
		invoke(setPlaybackStateMethod, state);
	}

	/**
	 * With startEmpty, the metadata set before is dropped and only what the editor puts is kept.
	 */
	public final RemoteMetadataEditor edit(boolean startEmpty) {
		return new RemoteMetadataEditor(this, invoke(editMetadataMethod, startEmpty), (byte) 0);
	}

	private Object invoke(Method method, Object arg) {
		if (available) {
			try {
				return method.invoke(remoteControlClient, arg);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		return null;
	}
}
