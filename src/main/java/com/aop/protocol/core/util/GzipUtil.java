package com.aop.protocol.core.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Unpacks a message body sent with Content-Encoding: gzip.
 */
public final class GzipUtil {

	/**
	 * Returns the whole inflated body in memory; the output size is not bounded by the input size.
	 */
	public static byte[] unzip(byte[] data) {
		try {
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			// A read of -1 marks the end of the gzip stream; any shorter read is copied as it is.
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (IOException e) {
			// a body that is not gzip data fails the read like any other malformed message
			throw new IllegalArgumentException(e);
		}
	}
}
