/*
 * Takes a bitmap from the player controller and shows it on the view only if the view still
 * carries the URL tag that was set when the load began.
 */
package com.drarara.android.commons.playerui;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.drarara.ResultCallback;

final class ArtworkLoadCallback extends ResultCallback<Bitmap> {
	
	final ArtworkLoader loader;
	final ImageView view;
	final String tag;
	final boolean alphaOnly;
	final Bitmap placeholder;
	final boolean circular;

	ArtworkLoadCallback(ArtworkLoader loader, ImageView view, String tag, Bitmap placeholder) {
		this.loader = loader;
		this.view = view;
		this.tag = tag;
		this.alphaOnly = false;
		this.placeholder = placeholder;
		this.circular = false;
	}

	@Override
	public final void handleResult(Bitmap bitmap) {
		// Drops stale results: if the view was given URL A and then URL B, the late bitmap for A
		// finds tag B and is ignored.
		if (view != null && (view.getTag() instanceof String) && ((String)view  .getTag()).equals(tag)) {
			loader.showBitmap(
				view,
				alphaOnly ? ArtworkLoader.extractAlpha(bitmap) : bitmap,
				placeholder,
				circular
			);
		}
	}

}
