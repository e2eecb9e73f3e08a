package com.e1c.g5rt.appliedobjects.stream.common;

import com.e1c.g5rt.types.IG5Type;

/**
 * Stand-in for the platform's type singleton of readable streams.
 */
public enum ReadableStreamType implements IG5Type {
	INSTANCE
}
