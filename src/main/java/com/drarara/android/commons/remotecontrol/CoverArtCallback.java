/*
 * Puts a loaded cover image into the remote control metadata and logs the image URL in either
 * case.
 */
package com.drarara.android.commons.remotecontrol;

import android.graphics.Bitmap;
import android.os.Build;

import com.drarara.ResultCallback;

final class CoverArtCallback extends ResultCallback<Bitmap> {
	
	final AudioFocusController controller;
	final String imageUrl;

	CoverArtCallback(AudioFocusController controller, String imageUrl) {
		this.controller = controller;
		this.imageUrl = imageUrl;
	}

	@Override
	public final void handleResult(Bitmap bitmap) {
		// Before Jelly Bean, a bitmap with a null config is logged and skipped instead of being
		// put into the metadata.
		if (bitmap.getConfig() == null && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			AudioFocusController.logger.severe("Not updating cover image on remote control clients because bitmap config is null for image " + imageUrl);
		} else {
			AudioFocusController.logger.info("Updating cover image on remote control clients: " + imageUrl);
			controller.remoteControlClient.edit(false)
				.putBitmap(bitmap)
				.apply();
		}
	}

}
