/*
 * Routes playback to one of several local renderers chosen by file type. The constructor creates
 * each renderer whose player is available, builds the tables through resetRenderers, and, when a
 * WMP renderer exists, blocks up to 10 seconds for it to start. Each sync or stream call derives
 * the extension from the URL path, switches current to the first renderer that accepts it, and
 * carries volume and pause state from PlaybackState over. connect only checks whether a
 * non-fallback renderer can play an extension, using per-extension priority lists.
 */
package com.drarara.streamingClient.discovery;

import com.drarara.StreamChannel;
import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.SongMsg;
import com.drarara.playback.StreamSession;
import com.drarara.playback.UrlCallback;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.streamingClient.BrowserClient;
import com.drarara.streamingClient.NoRendererController;
import com.drarara.streamingClient.applescript.AppleScriptRenderer;
import com.drarara.streamingClient.applescript.OsxStreamRenderer;
import com.drarara.streamingClient.vlc.VlcLauncher;
import com.drarara.streamingClient.vlc.VlcRenderer;
import com.drarara.streamingClient.wmp.ITunesRenderer;
import com.drarara.streamingClient.wmp.WmpRenderer;
import com.drarara.util.BlockingResult;
import com.drarara.util.OnAirUrlBuilder;
import com.drarara.util.OperatingSystem;
import com.drarara.util.UtilityException;

import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class MediaRouter implements StreamSession {
	private static final Logger log = Logger.getLogger(MediaRouter.class.getName());
	/**
	 * Extension to priority list; entries are null where a player is missing, and only connect
	 * reads it.
	 */
	private Map<String, List<StreamSession>> rendererMap = new HashMap<String, List<StreamSession>>();
	private long deviceId;
	/**
	 * Never null after construction, since findRenderer always returns a renderer.
	 */
	private StreamSession current;

	/**
	 * Package-visible so RendererCallback can drop it when WMP fails to start.
	 */
	StreamSession wmpRenderer;
	private StreamSession streamingRenderer;

	private StreamSession localRenderer;

	private StreamSession itunesRenderer;

	private StreamSession defaultRenderer;

	/**
	 * Fixed order wmp, local, streaming, iTunes, default; findRenderer picks by this order, not by
	 * rendererMap.
	 */
	private Collection<StreamSession> allRenderers;
	private UrlCallback listener;
	private PlaybackState state = new PlaybackState();

	/**
	 * one instance of this wraps all our rendering options
	 */
	public MediaRouter(final long rendererId, final UrlCallback cb) {
		deviceId = rendererId;
		listener = cb;

		if (VlcLauncher.isVlcAvailable()) {
			streamingRenderer = new VlcRenderer(rendererId);
		}

		if (WmpRenderer.isAvailable()) {
			wmpRenderer = new WmpRenderer(rendererId);
		}

		if (OperatingSystem.isMacOs()) {

			if (OsxStreamRenderer.isAvailable()) {
				localRenderer = new OsxStreamRenderer(rendererId);
			} else {
				log.warning("fallback to iTunes for rendering");
				itunesRenderer = new AppleScriptRenderer(rendererId);
			}
		} else {
			// On other systems iTunes is only created when no WMP renderer exists.
			if (ITunesRenderer.isAvailable() && wmpRenderer == null) {
				itunesRenderer = new ITunesRenderer(rendererId);
			}
		}

		if (!OperatingSystem.isForced()) {
			// The browser fallback exists unless the operating system is forced.
			defaultRenderer = new BrowserClient(rendererId);
		}

		// Tables are built before waiting on WMP; a failed start rebuilds them without it, here or
		// in RendererCallback.
		resetRenderers();

		// done setting renderers
		// now, wait for wmp to initialize, if we had one to create
		if (wmpRenderer != null) {
			BlockingResult<Boolean> r = new BlockingResult<Boolean>();
			((WmpRenderer) wmpRenderer).startHolder(new RendererCallback(this, r));
			try {
				// Waits at most 10 seconds; RendererCallback completes r with WMP's start result.
				r.awaitResult(10000);
			} catch (UtilityException e) {
				LogFormatter.logSevere(log, e, "wmp not initialized?");
				wmpRenderer = null;
				resetRenderers();
			}
		}
	}

	final void resetRenderers() {
		// set the rendering defaults
		rendererMap.clear();

		// wmp takes priority for mp3, mp4, m4a, wma
		rendererMap.put("mp3", Arrays.asList(wmpRenderer, localRenderer, itunesRenderer, streamingRenderer, defaultRenderer));
		// vlc takes priority for ogg, flac and alac
		rendererMap.put("ogg", Arrays.asList(streamingRenderer, wmpRenderer, localRenderer, itunesRenderer, defaultRenderer));
		rendererMap.put("mp4", Arrays.asList(wmpRenderer, localRenderer, itunesRenderer, streamingRenderer, defaultRenderer));
		rendererMap.put("m4a", Arrays.asList(wmpRenderer, localRenderer, itunesRenderer, streamingRenderer, defaultRenderer));
		rendererMap.put("wma", Arrays.asList(wmpRenderer, localRenderer, itunesRenderer, streamingRenderer, defaultRenderer));
		rendererMap.put("flac", Arrays.asList(streamingRenderer, wmpRenderer, localRenderer, itunesRenderer, defaultRenderer));
		rendererMap.put("alac", Arrays.asList(streamingRenderer, wmpRenderer, localRenderer, itunesRenderer, defaultRenderer));

		allRenderers = Arrays.asList(wmpRenderer, localRenderer, streamingRenderer, itunesRenderer, defaultRenderer);

		// Starts with whichever renderer accepts mp3 and flushes it.
		current = findRenderer("mp3");
		if (current != null) {
			current.flush();
		}
	}

	/**
	 * Never returns null. If no renderer accepts the extension, a NoRendererController is
	 * returned, told whether any non-default renderer existed.
	 */
	private StreamSession findRenderer(final String ext) {
		boolean hasNonDefaultCanidate = false;
		for (StreamSession ss : allRenderers) {
			if (ss == null) {
				continue;
			}
			hasNonDefaultCanidate |= (ss != defaultRenderer);
			// The first renderer whose connect accepts the extension wins; each is asked with a
			// null callback.
			if (ss.connect(ext, null)) {
				return ss;
			}
		}

		// A new object each time, so with no match switchRenderer always sees a change and resets
		// the current renderer.
		return new NoRendererController(listener, hasNonDefaultCanidate);
	}

	private boolean switchRenderer(final OnAirUrlBuilder sync) {
		URL songURL = null;
		try {
			songURL = new URL(sync.toString());
		} catch (MalformedURLException e) {
			LogFormatter.logSevere(log, e, "bad URL to render!");
		}
		String path = songURL != null ? songURL.getPath() : null;
		String extType = null;
		if (path != null) {
			// Splits on dots and keeps the last piece: /music/song.flac gives flac, while a path
			// with no dot leaves extType null.
			String[] split = path.split("\\.");
			if (split.length == 1) {
				// no file extension found for this url?
			} else {
				extType = split[split.length - 1];

			}
		}

		StreamSession newRenderer = findRenderer(extType);
		boolean ret = false;
		if (newRenderer != current) {
			// we need to switch renderers
			log.info("switching controller to " + newRenderer.getClass().getName() + " for file type " + extType);
			// Resets the old renderer first, then flushes the new one and replays the saved volume
			// and pause state onto it.
			current.reset();
			current = newRenderer;
			newRenderer.flush();

			// set the new volume and pause state
			newRenderer.writeByte(state.volume);
			// setEnabled takes the pause flag here, matching MediaRouter.setEnabled.
			newRenderer.setEnabled(state.paused);

			for (StreamSession ss : allRenderers) {
				if (ss == null || ss == newRenderer) {
					continue;
				}
				// cleanup the other stuff if necessary
				if (ss.isReady()) {
					// this is not the controller we will use to handle incoming urls
					ss.reset();
				}
			}

			// True only when current changed; receiveSync uses it to send instead of receive.
			ret = true;
		}

		return ret;
	}

	@Override
	public final void flush() {

	}

	@Override
	public final long getPosition() {
		// Reports the renderer id given to the constructor.
		return deviceId;
	}

	/**
	 * hands the sync to the renderer for this url and marks playback as running
	 */
	@Override
	public final void sendSync(final OnAirUrlBuilder sync, final SyncRequest req, final SongMsg msg) {
		switchRenderer(sync);
		current.sendSync(sync, req, msg);
		// Playback counts as running once a sync has been handed on.
		state.paused = false;
	}

	@Override
	public final StreamChannel openStream(final OnAirUrlBuilder file, final boolean imageRequested, final SongMsg msg) {
		switchRenderer(file);
		return current.openStream(file, imageRequested, msg);
	}

	@Override
	public final void writeByte(final byte vol) {
		state.volume = vol;
		current.writeByte(vol);
	}

	@Override
	public final void reset() {
		current.reset();
		state.paused = true;
	}

	@Override
	public final boolean setEnabled(final boolean newPauseState) {
		// Warns when the requested state equals the saved one but still passes it on.
		if ((!state.paused && !newPauseState) || (state.paused && newPauseState)) {
			log.warning("togglePause to already existing state: " + newPauseState);
		}
		state.paused = newPauseState;
		return current.setEnabled(newPauseState);
	}

	@Override
	public final void finish() {
		for (StreamSession ss : allRenderers) {
			if (ss == null) {
				continue;
			}
			// Every renderer finishes, not only the current one.
			ss.finish();
		}
		state.paused = true;
	}

	@Override
	public final boolean isReady() {
		return current.isReady();
	}

	@Override
	public final OutputStream wrapOutput(final OutputStream out, final NextSongMarker wrapper) {
		return current.wrapOutput(out, wrapper);
	}

	@Override
	public final void receiveSync(final OnAirUrlBuilder file, final SyncRequest req, final SongMsg que) {
		// A freshly switched renderer gets the full sendSync, while an unchanged one gets
		// receiveSync.
		if (switchRenderer(file)) {
			current.sendSync(file, req, que);
		} else {
			current.receiveSync(file, req, que);
		}
	}

	@Override
	public final boolean isOpen() {
		return current == null ? false : current.isOpen();
	}

	@Override
	public final boolean connect(final String ext, final UrlCallback cb) {
		// No extension means nothing to check, so it is accepted.
		if (ext == null || ext.isEmpty()) {
			return true;
		}

		// Lower-cased and trimmed, so " MP3" finds the mp3 list.
		String extension = ext.toLowerCase().trim();
		List<StreamSession> renderers = rendererMap.get(extension);
		if (renderers == null) {
			log.severe("Never heard of media file extension: " + extension);
			return false;
		}

		for (StreamSession ss : renderers) {
			// never pick the fall back
			if (ss == null || ss == defaultRenderer) {
				continue;
			}
			if (ss.connect(extension, null)) {
				return true;
			}
		}

		// Only when no non-default renderer accepts the type does the callback get the install
		// hint.
		if (cb != null) {
			cb.onUrl("No media player found to play files of type " + extension + "! \r\nPlease install VLC (videolan.org) to add support!");
		}
		return false;
	}
}
