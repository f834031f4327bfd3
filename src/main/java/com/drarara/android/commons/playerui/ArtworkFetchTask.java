/*
 * Once the backend is available, asks its player controller for an image by URL and size, shows
 * the bitmap that call returns on the target view, and passes the ArtworkLoadCallback along for
 * any later result.
 */
package com.drarara.android.commons.playerui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drarara.ResultCallback;
import com.drarara.android.commons.backend.BackendService;

final class ArtworkFetchTask extends AsyncCallback<BackendService> {
	
	final ArtworkLoader loader;
	final boolean forceRefresh;
	final String url;
	final int size;
	final ResultCallback<Bitmap> callback;
	final boolean alphaOnly;
	final ImageView view;
	final Bitmap placeholder;
	final boolean circular;

	ArtworkFetchTask(ArtworkLoader loader, String imageUrl, int size, ResultCallback<Bitmap> callback, ImageView view, Bitmap placeholder) {
		this.loader = loader;
		this.forceRefresh = false;
		this.url = imageUrl;
		this.size = size;
		this.callback = callback;
		this.alphaOnly = false;
		this.view = view;
		this.placeholder = placeholder;
		this.circular = false;
	}
	
	@Override
	public final void handleResult(BackendService service) {
		// With the only constructor shown, forceRefresh, alphaOnly and circular are all false, so
		// loadImage is used; if it returns null, showBitmap falls back to the placeholder.
		Bitmap image = forceRefresh ? 
			service.getPlayerController().loadArtistImage(
				url, size, callback
			) :
			service.getPlayerController().loadImage(
				url, size, callback
			);
		loader.showBitmap(
			view,
			alphaOnly ? ArtworkLoader.extractAlpha(image) : image,
			placeholder,
			circular
		);
	}
	
}
