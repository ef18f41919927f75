/*
 * Provides stream helpers shared within the protostream package.
 */
package protostream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamUtils {

	private StreamUtils() {
	}

	/** Copies in to out until the end of in; returns the number of bytes copied. */
	static long copy(InputStream in, OutputStream out) throws IOException {
		// The total is a long, so copies past 2 GB still count correctly. Neither stream is
		// closed, so the caller still owns both.
		byte[] buffer = new byte[8192];
		long total = 0;
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
			total += n;
		}
		return total;
	}
}
