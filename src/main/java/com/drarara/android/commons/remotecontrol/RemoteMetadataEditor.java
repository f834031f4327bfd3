/*
 * Wraps a metadata editor object and calls its putString, putBitmap, putLong and apply methods by
 * reflection, each put returning this so calls can be chained. When
 * RemoteControlClientHandle.available is false, every call is a no-op, so callers can chain edits
 * without checking first.
 */
package com.drarara.android.commons.remotecontrol;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.lang.reflect.Method;

public final class RemoteMetadataEditor {
	private Object editor;
	final RemoteControlClientHandle client;
	
	private Method
		applyMethod,
		putBitmapMethod,
		putLongMethod,
		putStringMethod,
		clearMethod;

	/**
	 * Package-visible entry point; the byte argument is ignored and construction goes to the
	 * private constructor.
	 */
	RemoteMetadataEditor(RemoteControlClientHandle client, Object editor, byte unused) {
		this(client, editor);
	}

	private RemoteMetadataEditor(RemoteControlClientHandle client, Object editor) {
		this.client = client;
		// With the API present, a null editor is rejected here, before the method lookups would
		// dereference it.
		if (RemoteControlClientHandle.available && editor == null) {
			throw new IllegalArgumentException(
				"Remote Control API's exist, should not be given a null MetadataEditor"
			);
		}
		if (RemoteControlClientHandle.available) {
			Class<?> editorClass = editor.getClass();
			try {
				// Methods are looked up once per editor from its runtime class, and any lookup
				// failure becomes a RuntimeException.
				putStringMethod = editorClass.getMethod("putString", Integer.TYPE, String.class);
				putBitmapMethod = editorClass.getMethod("putBitmap", Integer.TYPE, Bitmap.class);
				putLongMethod = editorClass.getMethod("putLong", Integer.TYPE, Long.TYPE);
				clearMethod = editorClass.getMethod("clear");
				applyMethod = editorClass.getMethod("apply");
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		this.editor = editor;
	}
	
	public final RemoteMetadataEditor putString(int key, String value) {
		if (RemoteControlClientHandle.available) {
			try {
				putStringMethod.invoke(editor, key, (Object)value);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		return this;
	}

	public final RemoteMetadataEditor putBitmap(Bitmap bitmap) {
		if (RemoteControlClientHandle.available) {
			try {
				// The bitmap always goes under the fixed key 100.
				putBitmapMethod.invoke(editor, 100, (Object)bitmap);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		return this;
	}
	
	public final RemoteMetadataEditor putLong(long value) {
		if (RemoteControlClientHandle.available) {
			try {
				// The long is boxed and matched to the long parameter; the key is always the
				// duration key.
				putLongMethod.invoke(editor, MediaMetadataRetriever.METADATA_KEY_DURATION, value);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
		return this;
	}
	
	public final void apply() {
		if (RemoteControlClientHandle.available) {
			try {
				applyMethod.invoke(editor);
			} catch (Exception e) {
				throw new RuntimeException(e.getMessage(), e);
			}
		}
	}
	
}
