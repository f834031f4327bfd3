/*
 * Runnable that gets cover art bytes for one request, first from the owner's persistence and
 * otherwise over HTTP. It saves what it downloaded back into persistence, then calls the owner's
 * onStart and hands the bytes to the request's callback.
 */
package com.drarara.session;

import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.CoverArtMsg;
import com.drarara.util.ApiUtils;

import org.apache.http.client.methods.HttpGet;

final class CoverArtDownloader implements Runnable {
	final CoverArtCache owner;
	private CoverArtRequest request;

	public CoverArtDownloader(CoverArtCache x, CoverArtRequest req) {
		owner = x;
		request = req;
	}

	@Override
	public final void run() {
		byte[] data = null;
		CoverArtMsg coverArt = request.coverArt;

		// Persistence is optional; without it every run goes to the network.
		data = (this.owner.persistence == null) ? null : this.owner.persistence.getCoverArt(coverArt);

		if (data == null || data.length == 0) {
			if (coverArt .downloadUrl == null || coverArt.downloadUrl.length() == 0) {
				CoverArtCache.log.severe("Cannot download null URL! ignoring...");
				return;  
			}
			if (coverArt.downloadUrl != null && !coverArt.downloadUrl.equals("")) {
				try {
					// The size is appended to the URL as a suffix, so a size of 200 requests
					// downloadUrl plus "=s200".
					HttpGet get = new HttpGet(coverArt.downloadUrl +"="+ "s"+ coverArt.size);
					CoverArtCache.log.info("Downloading cover art from "+ get.getURI().toString());
					data = ApiUtils.executeForBytes(get);
				} catch (Exception e) {
					LogFormatter.logSevere(CoverArtCache.log, e, "Unable to retrieve cover art from server.");
				}
			}
			if (this.owner.persistence != null) this.owner.persistence.saveCoverArt(coverArt, data);
		}
		// When no bytes were obtained, neither onStart nor the callback runs.
		if (data != null) {
			this.owner.onStart();	
			CoverArtCache.log.info("Loaded image (size="+ data.length +" bytes, name="+ coverArt.id +", size="+coverArt.size+")");
			if (request.callback != null) request.callback.callFinished(data);
		}
	}
}
