/*
 * Drives a UPnP media renderer through Cling. flush must run first to look up the AVTransport,
 * RenderingControl and optional ConnectionManager services; the other methods then queue action
 * callbacks on the control point. sendSync stops playback, builds DIDL metadata for the next song
 * and wraps optional TransportInfo and PrepareForConnection steps around SetAVTransportURI, whose
 * success starts Play. The playing flag set there is what isReady reports, while volume, stop and
 * pause or play go out as separate actions.
 */
package com.drarara.streamingClient.upnp;

import com.drarara.logging.LogFormatter;
import com.drarara.messaging.model.SongMsg;
import com.drarara.streamingClient.BaseRenderer;
import com.drarara.streamUtils.SyncRequest;
import com.drarara.util.OnAirUrlBuilder;

import java.net.URI;
import java.util.logging.Logger;

import org.teleal.cling.controlpoint.ActionCallback;
import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.UDAServiceId;
import org.teleal.cling.support.contentdirectory.DIDLParser;
import org.teleal.cling.support.model.ConnectionInfo;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.ProtocolInfo;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.MusicTrack;

/**
 * extends {@link BaseRenderer} to stream to a local Media Renderer
 * using UPnP
 *
 */
public class UpnpRenderer extends BaseRenderer {
	private static final UDAServiceId avTransportId = new UDAServiceId("AVTransport");
	private static final UDAServiceId renderingControlId = new UDAServiceId("RenderingControl");
	private static final UDAServiceId connectionManagerId = new UDAServiceId("ConnectionManager");
	static final Logger log = Logger.getLogger(UpnpRenderer.class.getName());

	private boolean playing;
	RemoteService avTransportService;
	private RemoteService renderingService;
	private boolean servicesLoaded;
	RemoteService connectionService;
	private RemoteDevice device;
	ControlPoint controlPoint;
	private long streamId;

	public UpnpRenderer(ControlPoint controlPoint, RemoteDevice device, long streamId) {
		super();
		// Every later action needs both, so null is rejected at construction rather than on first
		// use.
		if(controlPoint == null || device == null) {
			throw new IllegalArgumentException();
		}
		this.device = device;
		this.controlPoint = controlPoint;
		this.streamId = streamId;
	}

	/**
	 * logs the failure of a step of the chain that runs before setAVTransport; the chain ends there
	 */
	static void reportFailure(String msg) {
		log.severe("Error preparing UPnP playback: " + msg);
	}

	@Override
	public final void flush() {
		// initialize the services lazily
		if(this.servicesLoaded) {
			return;
		}
		
		// The flag is set before the lookup. If the required services are missing and the
		// exception is thrown, later calls still return early and the service fields stay null.
		this.servicesLoaded = true;

		RemoteService avt = device.findService(avTransportId);
		RemoteService rcs = device.findService(renderingControlId);
		if(avt == null || rcs == null) {
			// AVTransport and RenderingControl are required; ConnectionManager may be absent and
			// then stays null.
			throw new IllegalArgumentException();
		}
		
		this.avTransportService = avt;
		this.renderingService = rcs;

		this.connectionService = device.findService(connectionManagerId);
	}

	/**
	 * returns the stream id of this renderer
	 */
	@Override
	public final long getPosition() {
		return streamId;
	}

	/**
	 * sets the volume of the renderer
	 */
	@Override
	public final void writeByte(byte volume) {
		// renderingService is null until flush has run.
		VolumeCallback setVolume = new VolumeCallback(this, renderingService, volume);
		// this will push the appropriate UPnP Actions
		this.controlPoint.execute(setVolume);
	}

	@Override
	public final void reset() {
		// Stop is queued asynchronously, and playing is cleared at once rather than after the
		// renderer confirms.
		StopCallback stop = new StopCallback(this, avTransportService);
		this.controlPoint.execute(stop);
		this.playing = false;
	}

	@Override
	public final boolean setEnabled(boolean enabled) {
		// When the superclass handles the change, no UPnP action is sent.
		if(super.setEnabled(enabled)) {
			return true;
		}
		ActionCallback toggleStatus;
		if(enabled) {
			toggleStatus = new PauseCallback(this, avTransportService);
		}
		else {
			toggleStatus = new PlayCallback(this, avTransportService);
		}
		this.controlPoint.execute(toggleStatus);

		return true;
	}

	@Override
	public final void finish() {
		this.reset();
		this.playing = false;
	}

	@Override
	public final void sendSync(OnAirUrlBuilder request, SyncRequest syncInfo, SongMsg nextSong) {
		super.sendSync(request, syncInfo, nextSong);
		// The stream URL is requested without chunked streaming and serves as both the transport
		// URI and the resource URI.
		String imeta = request.addParam("chunked_streaming", Boolean.valueOf(false)).toString();
		ActionCallback control;
		DIDLContent diddle = new DIDLContent();
		String title = "unknown song";
		String album = "unknown album";
		String artist = "unknown artist";
		
		// A missing song or missing field falls back to the placeholder strings, so title, album
		// and artist are never null.
		if(nextSong != null) {
			if(nextSong.title != null) {
				title = nextSong.title;
			}
			if(nextSong.album != null) {
				album = nextSong.album;
			}
			if(nextSong.artist != null) {
				artist = nextSong.artist;
			}
		}
		
		// Current playback is stopped before the new URI is set.
		this.reset();

		ProtocolInfo pi;
		Res resource = null;
		// If the URL cannot be parsed as a URI, resource stays null and the track is built without
		// one.
		try {
			URI uri = new URI(imeta);
			pi = new ProtocolInfo("http-get:*:audio/L16:DLNA.ORG_PN=MP3;DLNA.ORG_OP=00;DLNA.ORG_CI=0;DLNA.ORG_FLAGS=01700000000000000000000000000000");
			resource = new Res(uri, pi,
					null, null, null,
					null, null, null, null,
					null, null, imeta);
		}
		catch(Exception ex) {
			LogFormatter.logSevere(UpnpRenderer.log, ex, "unable to create UPnP Resource!");
		}

		// id, parentId, title, creator, album, artist, resource
		MusicTrack track = new MusicTrack("42", "42", title, null, album, artist, resource);
		String didleText = "NO METADATA";
		DIDLParser didleParser = new DIDLParser();

		diddle.addItem(track);
		// If generation fails, the placeholder text is sent as metadata.
		try {
			didleText = didleParser.generate(diddle);
		}
		catch(Exception ex) {
			log.severe("didl metadata generation error");
		}

		// SetUriCallback is the innermost step, and each optional step below wraps the current
		// control. With both enabled, TransportInfo is outermost, PrepareForConnection is in the
		// middle and SetAVTransportURI is last.
		control = new SetUriCallback(this, avTransportService, imeta, didleText, imeta);

		// PrepareForConnection is used only if the ConnectionManager exists and offers that
		// action.
		if(this.connectionService != null && this.connectionService.getAction("PrepareForConnection") != null) {
			log.info("Using prepare call before UPnP setAVTransport");

			ProtocolInfo protocolInfo = new ProtocolInfo("http-get:*:audio/aacp:DLNA.ORG_PN=" + "AAC_ISO");

			control = new PrepareConnectionCallback(this, this.connectionService, this.controlPoint,
					protocolInfo, this.connectionService.getReference(), ConnectionInfo.Direction.Input, control);
		}

		else {
			log.info("setAVTransport without prepare.");
		}


		// GetTransportInfo is an AVTransport action; GetProtocolInfo, next in the chain, needs the
		// ConnectionManager. The new callback wraps everything built so far.
		if(this.connectionService != null && this.avTransportService.getAction("GetTransportInfo") != null) {
			log.info("Calling getTransport / getProtocol / getPosition before setAVTransport");

			control = new TransportInfoCallback(this, this.avTransportService, control);
		}
		else {
			log.info("Not doing getTransport / getProtocol / getPosition before..." + connectionService);
		}

		this.controlPoint.execute(control);
		// playing is set as soon as the chain is queued, before any step has answered.
		playing = true;
	}

	@Override
	public final boolean isReady() {
		return playing;
	}

	@Override
	public final boolean isOpen() {
		return true;
	}

	@Override
	public final void receiveSync(OnAirUrlBuilder request, SyncRequest syncInfo, SongMsg nextSong) {
		// Because sendSync calls super.sendSync, one incoming sync reaches the superclass twice,
		// once as receive and once as send.
		super.receiveSync(request, syncInfo, nextSong);
		// ugly hack to make renderNext work
		log.warning("renderNext hack: rendering right away");
		this.sendSync(request, syncInfo, nextSong);
	}
	
	@Override
	protected final String[] getSupportedTypes() {
		return new String[] { "mp3", "mp4", "wav" };
	}
}
