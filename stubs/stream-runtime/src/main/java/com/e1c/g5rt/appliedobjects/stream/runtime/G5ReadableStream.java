package com.e1c.g5rt.appliedobjects.stream.runtime;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Stand-in for the platform's readable stream: an InputStream over another InputStream.
 */
public final class G5ReadableStream extends FilterInputStream {

	public static G5ReadableStream wrap(InputStream stream) {
		return new G5ReadableStream(stream);
	}

	private G5ReadableStream(InputStream stream) {
		super(stream);
	}
}
