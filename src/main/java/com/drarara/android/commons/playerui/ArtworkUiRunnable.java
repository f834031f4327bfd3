/*
 * Runs on the UI thread via runOnUiThread, so the Handler it creates binds to that thread's looper
 * and posts a BitmapSetter built from this runnable's view and bitmap.
 */
package com.drarara.android.commons.playerui;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

final class ArtworkUiRunnable implements Runnable {
	
	final ArtworkLoader loader;
	final ImageView view;

	final Bitmap bitmap;

	ArtworkUiRunnable(ArtworkLoader loader, ImageView view, Bitmap bitmap) {
		this.loader = loader;
		this.view = view;
		this.bitmap = bitmap;
	}

	@Override
	public final void run() {
		Handler handler = new Handler();
		handler.post(new BitmapSetter(this));
	}

}
