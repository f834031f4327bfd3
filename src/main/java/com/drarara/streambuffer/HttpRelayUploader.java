package com.drarara.streambuffer;

import com.drarara.streamUtils.NextSongMarker;
import com.drarara.streamUtils.SongTruncater;
import com.drarara.util.ApiUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.logging.Logger;

/**
 * A HttpRelayUploader wraps a http stream buffer as a receiver. 
 * It automatically processes calls to startSong/endSong of the StreamBuffer and 
 * internally swaps the streams when the host is reached and returns to the relay server afterwards.
 *
 */
public abstract class HttpRelayUploader extends Receiver{
	
	static Logger LOG = Logger.getLogger(HttpRelayUploader.class.getName());

	private String relayUrl;
	
	
	/**
	 * Creates the switchable stream at once, so outStream can always be cast to
	 * SwitchableOutputStream later on.
	 */
	public HttpRelayUploader(String url){
		super(-1L, "Http Relay Uploader");
		relayUrl = url;
		outStream = this.getOrCreateStream();
		LOG.info("init RelayUploader with URL "+url);
	}
	


	/**
	 * Synchronized so concurrent first calls share one SwitchableOutputStream over a single
	 * RelayLink.
	 */
	protected final synchronized SwitchableOutputStream getOrCreateStream(){
		if(outStream == null){
			outStream = new SwitchableOutputStream(new RelayLink(this));
		}
		return (SwitchableOutputStream) outStream;
	}
	

	
	@Override
	public final void addNextSongMarker(NextSongMarker c){
		// A marker that has already seen this id means the stream came back around in a loop.
		// Output then goes to an UploaderStream and no relay connection is made.
		if(c != null && c.hasSeenDevice(id)){
			LOG.severe("DETECTED LOOP IN STREAMING CHAIN! Not yet activating relay uploader. (marker="+c.toString()+")");
			((SwitchableOutputStream) outStream).switchOutput(new UploaderStream(this));
		}else{ //all is fine and the stream is passing here normally
			//switches output stream of the uploader from whatever it is now to the continue-stream later..
			this.getOrCreateStream().switchOutput(null);
			try {
				LOG.info("reconnecting relay uploader to URL " + relayUrl);
				this.connect(relayUrl);
			} catch (MalformedURLException e) {
				e.printStackTrace();
				((SwitchableOutputStream) outStream).switchOutput(new UploaderStream(this));
				return;
			} catch (IOException e) {
				e.printStackTrace();
				((SwitchableOutputStream) outStream).switchOutput(new UploaderStream(this));
				return;
			}

			
			// With a null marker the relay still reconnects, but no divider is written.
			if(c != null){
				//write song divider
				this.write(SongTruncater.createDivider(c));
			}

			// Resets the count on every non-looping marker, so the count logged at song end covers
			// this song only.
			bytesReceived = 0;
			songMarker = c;
		}
	}


	@Override
	public final void removeNextSongMarker(NextSongMarker c){
		ApiUtils.logSongEnd(c, bytesReceived, "http up");
		this.stop();
	}
	
	
	/**
	 * Called again on every non-looping song start, with the URL given at construction.
	 */
	protected abstract void connect(String url) throws IOException;

}
