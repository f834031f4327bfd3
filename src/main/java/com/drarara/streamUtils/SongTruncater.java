package com.drarara.streamUtils;

import com.drarara.logging.LogFormatter;
import com.drarara.util.ApiUtils;

import java.io.ByteArrayOutputStream;
import java.util.logging.Logger;

public final class SongTruncater {
	private static final java.util.logging.Logger logger = Logger
			.getLogger(SongTruncater.class.getName());

	private boolean dividerPending;
	
	int remaining;
	public byte[] leadingBytes;
	
	public SongTruncater() {
		super();
		nextSong = new NextSongMarker();
	}

	ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public boolean nextSongFound;
	
	private NextSongMarker nextSong;

	public boolean pauseFound;

	private byte[] matchBuffer;

	private PauseMarker pauseMarker;
	
	/*
	 * strips divider and marker bytes from the buffer and records
	 * the marker found in it, if any
	 */
	public final byte[] process(byte[] buf) {
		byte[] b = buf;
		if (dividerPending) {
			b = scanDivider(b);
		} else {
			// WARNING: scanDivider() is slow so intitially check for the 
			// end pattern
			this.nextSongFound = false;
			int ix = b.length-1;
			// A trailing 99 may be the start of a divider cut by the buffer end, so it takes the
			// full scan.
			if (ix >= 0 && b[ix] == (byte)99) {
				b = scanDivider(b);
			} else {
				//search for a full chunk
				while (ix > 0) {
					if (b[ix]==99
							&& b[ix-1]==99){
						// most definitely a divider here
						b = scanDivider(b);
						break;
					}
					// step by the divider length minus one
					ix -= 499;
				}
			}
		}
		return b;
	}

	private byte[] consumeMarker(byte[] b, int ix) {
		if (remaining + ix <= b.length) {
			// limIx is read before reset() zeroes remaining.
			int limIx = remaining;
			if (limIx > 0) {
				buffer.write(b, ix, limIx);
			}
			// all of the marker has been found
			reset();
			ix = ix + limIx;

			byte[] inBuf = buffer.toByteArray();
			// A zero length leaves buffer empty, so decode returns null and neither flag is set.
			Object o = InStreamPayload.decode(inBuf);
			if (o instanceof NextSongMarker) {
				nextSongFound = true;
				nextSong = (NextSongMarker) o;
			}
			else if (o instanceof PauseMarker) {
				pauseMarker = (PauseMarker) o;
				pauseFound = true;
			}
			buffer = new ByteArrayOutputStream();
			// This counts the bytes before the divider in this buffer. For example, 100 audio
			// bytes, then the divider, then a 300-byte payload give ix = 100 + divider length +
			// 300 and lenLeading = 100. It can be negative when the payload began in an earlier
			// buffer.
			int lenLeading = ix - getDividerLength() - inBuf.length;
			if (lenLeading > 0) {
				leadingBytes = ApiUtils.copyRange(b, 0, lenLeading);
			}
			if (ix == b.length) {
				// no bytes left - signal by empty array, not by null array
				b = new byte[0];
			} else {
				b = ApiUtils.copyRange(b, ix, b.length);
			}
		} else {
			// process rest of this buffer and wait for the next
			// buffer to finish it off
			dividerPending = true;
			if (ix < b.length) {
				int numBytes = b.length-ix;
				buffer.write(b, ix, numBytes);
				remaining -= numBytes;
			}
			int lenRemaining = ix-getDividerLength();
			if (lenRemaining > 0) {
				b = ApiUtils.copyRange(b, 0, lenRemaining);
			} else {
				b = new byte[0];
			}
		}
		return b;
	}

	private byte[] scanDivider(byte[] buf) {
		if (matchBuffer == null) matchBuffer = getDivider();
		this.nextSongFound = false;
		int matches = 0;
		int ix = 0;
		byte[] b = buf;
		
		if (remaining > 0) {
			b = consumeMarker(b, 0);
		} else {
			while (ix<b.length) {
				try {
					// Zero bytes in the pattern are the length field. They match any byte, and the
					// byte is collected into buffer.
					if (b[ix]==matchBuffer[matches] || matchBuffer[matches] == 0) {
						// zero bytes of the pattern stand for the length field
						if (matchBuffer[matches] == 0) {
							buffer.write(b[ix]);
						}
						matches++;
						if (matches == matchBuffer.length) {
							byte [] remainingBuf = buffer.toByteArray(); 
							if (remainingBuf.length != 4) {
								throw new IllegalStateException("Broken SongTruncater found!");
							}
							// Big-endian, the inverse of writeInt. For example, 00 00 01 2C gives
							// a payload length of 300.
							int value = 0;
							value = value | (remainingBuf [0] & 0xFF) << 24;
							value = value | (remainingBuf [1] & 0xFF) << 16;
							value = value | (remainingBuf [2] & 0xFF) << 8;
							value = value | (remainingBuf [3] & 0xFF) << 0;
							this.remaining = value;
							buffer = new ByteArrayOutputStream();
							return consumeMarker(b, ix+1);
						}
					} else if (b[ix]==99){
						// stay matching!
					} else {
						if (dividerPending) {
							// The pending prefix is no divider: its bytes are put back in front of
							// this buffer and the scan goes on with the whole pattern.
							int leadingNr = getDivider().length - matchBuffer.length;
							byte[] b2 = new byte[leadingNr + b.length];
							System.arraycopy(getDivider(), 0, b2, 0, leadingNr);
							System.arraycopy(b, 0, b2, leadingNr, b.length);
							reset();
							b = b2;
							ix += leadingNr;
						}
						matches = 0;
						if (buffer.size() > 0) buffer = new ByteArrayOutputStream(); // delete buffer
					}
				} catch (ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
				}
				ix++;
			}
			//not a complete match but matching...
			if (matches > 0) {
				this.dividerPending = true;
				// The match continues with the next buffer. The matched tail bytes are withheld
				// from the output.
				matchBuffer = ApiUtils.copyRange(matchBuffer, matches, matchBuffer.length);
				byte[] b2 = new byte[b.length-matches];
				b = ApiUtils.copyRange(b, 0, b2.length);
			} else {
				// if we still are inside a divider we will continue next time;
				// this would mean that a potentially big byte array is used to search
				// but make it easy (not so resource efficient though)
				if (dividerPending && !nextSongFound) {
					// The pending prefix turned out not to be a divider, so its leadingNr pattern
					// bytes are put back in front of this buffer.
					int leadingNr = getDivider().length - matchBuffer.length;
					byte[] b2 = new byte[leadingNr + b.length];
					matchBuffer = getDivider();
					System.arraycopy(matchBuffer, 0, b2, 0, leadingNr);
					System.arraycopy(b, 0, b2, leadingNr, b.length);
					reset();
					b = b2;
				} else {
					dividerPending = false;
				}
			}
		}
		return b;
	}

	
	/**
	 * Big-endian. For example, 300 is written as 00 00 01 2C.
	 */
	private static void writeInt(int v, byte[] out) {
		out[0] = (byte) (v >>> 24);
		out[1] = (byte) (v >>> 16);
		out[2] = (byte) (v >>> 8);
		out[3] = (byte) (v >>> 0);
	}
	
	
	private void reset() {
		dividerPending = false;
		remaining = 0;
		matchBuffer = getDivider();
		pauseMarker = null;
		nextSongFound = false;
		pauseFound = false;
	}

	private static byte[] cachedDivider;
	
	/**
	 * Both caches use the null-marker divider: 500 bytes of 99, the tag, and a 4-byte zero length.
	 */
	private static byte[] getDivider() {
		return cachedDivider == null
				? (cachedDivider = createDivider(null))
				: cachedDivider;
	}
	
	private static int cachedDividerLength = 0;
	
	private static int getDividerLength() {
		return cachedDividerLength == 0
				? (cachedDividerLength = createDivider(null).length)
				: cachedDividerLength;
	}

	public static byte[] createDivider(NextSongMarker m) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			
			// 500 divider bytes
			byte[] dividerBytes = new byte[500];
			for (int i=0;i<dividerBytes.length;i++) {
				dividerBytes[i] = (byte) 99;
			}
			out.write(dividerBytes);
			out.write("OAP_NEXT_SONG!@$$^".getBytes());
			if (m != null) {
				byte [] b = m.encode();
				byte[] lenBytes = new byte[4];
				writeInt(b.length, lenBytes);
				out.write(lenBytes);
				out.write(b);
			} else {
				byte[] lenBytes = new byte[4];
				writeInt(0, lenBytes);
				out.write(lenBytes);
			}
			return out.toByteArray();
		} catch (Exception e) {
			LogFormatter.logSevere(logger, e, "cannot create nextsong divider! ");
			return new byte[] {1,2,3,4,5,6,7,8,9,10};
		}
	}

	public final NextSongMarker getNextSong() {
		return nextSong;
	}
}
