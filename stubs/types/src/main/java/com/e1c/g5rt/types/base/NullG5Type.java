package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.IG5Type;

/**
 * Stand-in for the platform's type singleton, with the one value of this type as a sentinel.
 */
public enum NullG5Type implements IG5Type {
	INSTANCE;

	public static final Object VALUE_INSTANCE = new Object() {
		@Override
		public String toString() {
			return "Null";
		}
	};
}
