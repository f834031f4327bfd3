package com.drarara.streambuffer;

import com.drarara.StreamChannel;
import com.drarara.streamingClient.discovery.RemoteStreamHubConnector;

/**
 * Receiver that forwards to a remote stream hub at a given address and port.
 */
public final class RendererReceiver extends BaseReceiver {

	/**
	 * Connection to the remote stream hub, created on demand
	 */
	protected RemoteStreamHubConnector player;
	protected String address;
	protected int port;

	public RendererReceiver(final long receiverId, final String address, final int port) {
		super(receiverId);
		this.address = address;
		this.port = port;
	}

	/**
	 * The connector is created on first access and reused until release.
	 */
	@Override
	public final StreamChannel getOwner() {
		if (this.player == null) {
			this.player = new RemoteStreamHubConnector(this.receiverId, this.address, this.port);
		}
		return this.player;
	}

	@Override
	public final void release() {
		if (this.player != null) {
			this.player.stop();
		}

		this.player = null;
	}
}
