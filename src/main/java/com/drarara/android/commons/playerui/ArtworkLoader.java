/*
 * Loads artwork into ImageViews: loadInternal tags the view with the URL and runs an
 * ArtworkFetchTask through the activity's backend, and both that task and its ArtworkLoadCallback
 * call showBitmap, which optionally clips the bitmap to a circle and hands the result to the UI
 * thread through ArtworkUiRunnable.
 */
package com.drarara.android.commons.playerui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.drarara.android.commons.OnAirActivity;

public final class ArtworkLoader {

	/**
	 * Supplies both the backend access for fetches and the UI thread for showing results.
	 */
	OnAirActivity activity;

	public ArtworkLoader(OnAirActivity activity) {
		this.activity = activity;
	}
	
	/*
	 * Shows the bitmap (or the placeholder if it is null) on the view, optionally clipped to a circle.
	 */
	void showBitmap(ImageView view, Bitmap bitmap, Bitmap placeholder, boolean circular) {
		Bitmap source = (bitmap == null ? placeholder : bitmap);
		Bitmap result;
		if (circular) {
			// ARGB_8888 keeps an alpha channel, so pixels outside the drawn circle stay
			// transparent.
			result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Paint paint = new Paint();
			paint.setShader(shader);
			// The radius is half the width with integer division, so a 101x101 source gives centre
			// (50,50) and radius 50.
			new Canvas(result)
				.drawCircle(source.getWidth() / 2, source.getHeight() / 2, source.getWidth() / 2, paint);
		} else {
			result = source;
		}
		activity.runOnUiThread(new ArtworkUiRunnable(this, view, result));
	}
	
	public final void load(ImageView view, int size, String imageUrl) {
		loadInternal(view, size, imageUrl, null);
	}
	
	public final void load(ImageView view, int size, String imageUrl, Bitmap placeholderBitmap) {
		loadInternal(view, size, imageUrl, placeholderBitmap);
	}
	
	private void loadInternal(ImageView view, int size, String imageUrl, Bitmap bitmap) {
		if (view != null) {
			// A null URL is replaced by a default image address whose host comes from a system
			// property.
			imageUrl = (imageUrl == null ? System.getProperty("com.drarara.coverHost", "http://lh6.ggpht.com") + "/Vd4K39Jd0N-LIJeAtp4cM-3DSHF3j2u69c-oovOdY-py9utksmxHkcXMeLthHfd70HuEB1Wp9Swz5ZOabpzXug" : imageUrl);
			// The tag is set before the fetch starts because ArtworkLoadCallback compares against
			// it.
			view.setTag(imageUrl);
			ArtworkLoadCallback callback = new ArtworkLoadCallback(this, view, imageUrl, bitmap);
			ArtworkFetchTask task = new ArtworkFetchTask(this, imageUrl, size, callback, view, bitmap);
			activity.runWithBackend(task);
		}
	}
	
	public static Bitmap extractAlpha(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		} else {
			return bitmap.extractAlpha();
		}
	}
}
