package com.e1c.g5rt.bytes;

/**
 * Stand-in for the platform's class: an immutable string of bytes.
 */
public final class ByteString {

	public static ByteString wrap(byte[] bytes) {
		return new ByteString(bytes);
	}

	private final byte[] bytes;

	private ByteString(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] toByteArray() {
		return bytes.clone();
	}
}
