/*
 * Placeholder node that feeds the shared dev-null buffer and ignores new songs and configs;
 * ProviderReader.stopReading swaps it in for the real node.
 */
package com.drarara.streambuffer;

import com.drarara.streamUtils.NextSongMarker;

final class IdleStreamingNode extends StreamingNode {

	public IdleStreamingNode(){
		channel = StreamBuffer.devNullBuffer;
	}
	
	@Override
	public final void onNewSong(final NextSongMarker c) {
	}

	@Override
	protected final void sendConfig(final NextSongMarker c) {
	}

}
