/*
 * Discards bytes only until the first '<' is reached, then passes everything through. Both read
 * methods share the started flag, so skipping happens once.
 */
package com.mivorio.dev86290.app251874;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** A feed's bytes from its first '<' on: leading blanks or a byte-order mark would stop the XML parser. */
final class FeedInputStream extends FilterInputStream {
	private boolean started;

	FeedInputStream(InputStream in) {
		super(in);
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		while (!started && b != -1 && b != '<') {
			b = in.read();
		}
		// Set even at end of stream, so input without any '<' returns -1 and later reads go
		// straight to the source.
		started = true;
		return b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		if (started || length == 0) {
			return in.read(buffer, offset, length);
		}
		int b = read();
		if (b == -1) {
			return -1;
		}
		buffer[offset] = (byte) b;
		// If the source is already exhausted after the '<', the call still returns a count of 1
		// for that byte.
		int more = length > 1 ? in.read(buffer, offset + 1, length - 1) : 0;
		return more < 0 ? 1 : more + 1;
	}
}
