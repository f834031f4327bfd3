/*
 * Identifies a stream by media id, play id and base URL, either given directly or parsed out of a
 * stream URL.
 */
package com.drarara;

import com.drarara.util.ApiUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

public final class StreamInfo {
	
	public Long playId;
	public Long mediaId;
	public String url;

	public StreamInfo(Long mediaId, Long playId) {
		this.mediaId = mediaId;
		this.playId = playId;
	}

	/**
	 * A non-numeric play_id or media_id makes Long.parseLong throw NumberFormatException. An
	 * absent one leaves its field null.
	 */
	public StreamInfo(final String streamUrl) {
		final Map<String, String> q = ApiUtils.parseQueryParams(streamUrl);
		final String plId = q.get("play_id");
		playId = plId != null ? Long.parseLong(plId) : null;
		final String mId = q.get("media_id");
		mediaId = mId != null ? Long.parseLong(mId) : null;
		try {
			final URL parsedUrl = new URL(streamUrl);
			url = parsedUrl.getProtocol() + "://" + parsedUrl.getHost() + (parsedUrl.getPort() != -1 ? ":" + parsedUrl.getPort() : "") + (parsedUrl.getPath().startsWith("/") ? "" : "/") + parsedUrl.getPath();
		} catch (final MalformedURLException e) {
			url = null;
		}
	}

}
