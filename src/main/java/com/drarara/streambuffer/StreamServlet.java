/*
 * Serves audio streams over HTTP GET. doGet reads query parameters and the Range header and builds
 * either a plain HttpReceiver or a ByteRangeStream on the response. It registers that receiver
 * with the server's handler and keeps the request thread waiting until the receiver finishes. The
 * other methods print the request headers, set DLNA streaming headers with an audio/mpeg type and
 * otherwise use the HttpServlet default. Receiver ids combine the User-Agent with a counter held
 * on the server and incremented under the server's lock.
 */
package com.drarara.streambuffer;

import com.drarara.logging.LogFormatter;
import com.drarara.playback.StreamSession;
import com.drarara.streamUtils.NextSongMarker;
import com.drarara.util.UtilityException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class StreamServlet extends javax.servlet.http.HttpServlet {
	private static final long serialVersionUID = 1L;
	final RelayHttpServer server;

	public StreamServlet(RelayHttpServer s) {this.server = s;}

	@Override
	protected final void doDelete(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp) throws javax.servlet.ServletException, IOException {
		StreamServlet.addDlnaHeaders(req, resp);
		// The HttpServlet default for DELETE, as for POST and PUT below, answers with an error
		// status, so these methods only add the headers set above.
		super.doDelete(req, resp);
		System.out.println("acceptor_Delete to " + req.getPathInfo() + " from "
				+ req.getHeader("User-Agent"));
	}

	@Override
	protected final void doHead(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse res) throws javax.servlet.ServletException, IOException {
		StreamServlet.addDlnaHeaders(req, res);
		// HEAD gets a 200 with the streaming headers but no body or length.
		res.setStatus(javax.servlet.http.HttpServletResponse.SC_OK);
		System.out.println("acceptor_Head " + req.getPathInfo() + " from " + req.getHeader("User-Agent"));
	}

	@Override
	protected final void doOptions(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp) throws javax.servlet.ServletException, IOException {
		StreamServlet.addDlnaHeaders(req, resp);
		super.doOptions(req, resp);
		System.out.println("acceptor_Options" + req.getPathInfo() + " from "
				+ req.getHeader("User-Agent"));
	}

	@Override
	protected final void doPost(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp) throws javax.servlet.ServletException, IOException {
		StreamServlet.addDlnaHeaders(req, resp);
		super.doPost(req, resp);
		System.out.println("acceptor_Post " + req.getPathInfo() + " from " + req.getHeader("User-Agent"));
	}

	@Override
	protected final void doPut(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp) throws javax.servlet.ServletException, IOException {
		StreamServlet.addDlnaHeaders(req, resp);
		super.doPut(req, resp);
		System.out.println("acceptor_Put " + req.getPathInfo() + " from " + req.getHeader("User-Agent"));
	}

	@Override
	protected final void doTrace(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp) throws javax.servlet.ServletException, IOException {
		StreamServlet.addDlnaHeaders(req, resp);
		super.doTrace(req, resp);
		System.out.println("acceptor_Trace " + req.getPathInfo() + " from "
				+ req.getHeader("User-Agent"));
	}

	@Override
	protected final long getLastModified(javax.servlet.http.HttpServletRequest req) {
		RelayHttpServer.LOG.info("acceptor_LastModified " + req.getPathInfo() +
				" from " + req.getHeader("User-Agent"));
		// The HttpServlet default returns -1, meaning the time is unknown.
		return super.getLastModified(req);
	}

	/**
	 * Prints every request header to standard output, then sets the headers and content type
	 * shared by the non-GET methods; GET sets its own variant.
	 */
	private static void addDlnaHeaders(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp) {
		Enumeration<String> h = req.getHeaderNames();
		while (h.hasMoreElements()) {
			String hn = h.nextElement();
			System.out.println("Header= " + hn + ":" + req.getHeader(hn));
		}
		// DLNA streaming headers for media renderers
		resp.setHeader("Cache-Control", "no-cache");
		resp.setHeader("Connection", "close");
		resp.setHeader("TransferMode.DLNA.ORG", "Streaming");
		resp.setHeader("ContentFeatures.DLNA.ORG",
				"DLNA.ORG_PN=MP3;DLNA.ORG_OP=00;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
		resp.setContentType("audio/mpeg");
	}

	@Override
	protected final void doGet(javax.servlet.http.HttpServletRequest req, javax.servlet.http.HttpServletResponse resp) throws IOException {
		RelayHttpServer.LOG.info("acceptor_GET " + req.getPathInfo() + " from " + req.getHeader("User-Agent"));
		InputStream i = req.getInputStream();
		i.close();
		java.util.Enumeration<String> h = req.getHeaderNames();
		while (h.hasMoreElements()) {
			String hn = h.nextElement();
			System.out.println("Header= " + hn + ":" + req.getHeader(hn));
		}
		
		String userAgent = req.getHeader("User-Agent");
		if (userAgent == null) userAgent = "";
		String id;
		// Locking on the server keeps the counter increment atomic across concurrent requests, so
		// ids stay distinct, e.g. "Agent (7)", or " (7)" when no User-Agent is sent.
		synchronized (this.server) {
			id = userAgent + " (" + (++this.server.lastId) + ")";
		}
		Long songId = null;
		Long songPlayId = null;
		String errorId = null;
		int maxByteflow = 0;
		Long deviceId = null;
		boolean closeExistingConnections = false;
		boolean closeAtEnd = true;
		boolean chunkedStream = false;
		// Absent parameters keep the defaults above. A malformed number makes parseLong or
		// parseInt throw NumberFormatException out of doGet, while parseBoolean reads anything
		// other than "true" (in any case) as false.
		Map<String, String[]> params = req.getParameterMap();
		if (params.containsKey("media_id")) {
			songId = Long.parseLong(params.get("media_id")[0]);
		}
		if (params.containsKey("play_id")) {
			songPlayId = Long.parseLong(params.get("play_id")[0]);
		}
		if (params.containsKey("renderer_id")) {
			errorId = params.get("renderer_id")[0];
		}
		if (params.containsKey("bps")) {
			String mstr = params.get("bps")[0];
			maxByteflow = Integer.parseInt(mstr);
		}
		if (params.containsKey("device_id")) {
			deviceId = Long.parseLong(params.get("device_id")[0]);
		}
		if (params.containsKey("close_existing")) {
			closeExistingConnections = Boolean.parseBoolean(params.get("close_existing")[0]);
		}
		if (params.containsKey("close_at_end_of_song")) {
			closeAtEnd = Boolean.parseBoolean(params.get("close_at_end_of_song")[0]);
		}
		if (params.containsKey("chunked_streaming")) {
			chunkedStream = Boolean.parseBoolean(params.get("chunked_streaming")[0]);
		}
		final String agent = req.getHeader("User-Agent");
		// Header names are lowercased so the range and playback session lookups below match any
		// case; for a repeated name, getHeader gives its first value.
		Map<String, String> xhdr = new HashMap<String, String>();
		Enumeration<String> xhns = req.getHeaderNames();
		while (xhns.hasMoreElements()) {
			String xhn = xhns.nextElement();
			xhdr.put(xhn.toLowerCase(), req.getHeader(xhn));
		}
		OutputStream out = resp.getOutputStream();

		resp.setHeader("Cache-Control", "no-cache");
		resp.setHeader("TransferMode.DLNA.ORG", "Streaming");
		resp.setHeader("ContentFeatures.DLNA.ORG",
				"DLNA.ORG_PN=MP3;DLNA.ORG_OP=01;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
		// The content type follows the channel's current marker, e.g. a fileType of mp3 gives
		// audio/mp3, and falls back to audio/mpeg when there is no channel or type.
		if (this.server.handler.channel != null && this.server.handler.channel.stats.currentMarker.fileType != null) resp.setContentType("audio/" + this.server.handler.channel.stats.currentMarker.fileType); else resp.setContentType("audio/mpeg");
		
		// Determine if we should use the 'next song' receiver.
		if (errorId != null) {
			// A known renderer_id wraps the output in that session with a NextSongMarker built
			// from media_id, play_id and bps; an unknown id leaves the output as it is.
			StreamSession session = this.server.receivers.get(errorId);
			if (session != null) {
				NextSongMarker marker = new NextSongMarker(songId, songPlayId, maxByteflow, null);
				out = session.wrapOutput(out, marker);
			}
		}
		
		HttpReceiver rec = null;
		{
			String rangeRequest = xhdr.get("range");
			// An open range (bytes=N-, as media players ask) has no end to promise: the stream goes out whole.
			if (chunkedStream || rangeRequest == null || rangeRequest.endsWith("-")) {
				rec = new HttpReceiver(deviceId, id, out, songPlayId, closeAtEnd, chunkedStream, agent, resp);
			} else {
				resp.setHeader("Accept-Ranges", "bytes");
				// Becomes the ByteRangeStream's id in place of the counter id; it is null when the
				// header is absent.
				String playbackId = xhdr.get("x-playback-session-id");
				Integer rangeStart = null;
				Integer rangeEnd = null;
				if (rangeRequest != null) {
					try {
						// Example: "bytes=100-199" splits to 100 and 199. "bytes=-500" yields an
						// empty start, so parseInt throws, both bounds stay null and
						// ByteRangeStream serves from 0 with an open end.
						String[] limits = rangeRequest.split("=")[1].split("-");
						rangeStart = Integer.parseInt(limits[0]);
						rangeEnd = Integer.parseInt(limits[1]);
					} catch (Exception ex) {
						RelayHttpServer.LOG.severe("Unable to extract range from Range header value: " + rangeRequest);
					}
				}
				rec = new ByteRangeStream(deviceId, id, out, songPlayId, agent, resp, rangeStart, rangeEnd, playbackId);
			}
		}
		RelayHttpServer.LOG.info("Accepting HTTP connection from " +
				id + ". deviceId = " + deviceId + ", songId = " + songId +
				", songPlayId = " + songPlayId + ", errorId = " +
				errorId + ", maxByteflow = " + maxByteflow +
				", closeAtEnd = " + closeAtEnd);

		// Hands the receiver to the handler with the song ids and the close_existing flag.
		this.server.handler.addReceiver(rec, songId, songPlayId, closeExistingConnections);
		try {
			// Keeps the request open while the receiver streams: doGet returns only after the
			// finished signal yields a result or throws a UtilityException, which is logged.
			rec.getFinishedSignal().awaitResult(0);
		} catch (UtilityException e) {
			LogFormatter.logSevere(RelayHttpServer.LOG, e, "Cannot happen");
		}
		System.out.println("HTTP receiver dropped off");
	}
}
