package com.drarara.playback;

/**
 * Callback that receives a url.
 */
public interface UrlCallback {
	/**
	 * @param builder
	 *            the url
	 */
	void onUrl(String builder);
}
