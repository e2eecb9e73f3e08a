package com.e1c.g5rt.types.base;

import com.e1c.g5rt.types.IG5Type;

/**
 * Stand-in for the platform's type singleton.
 */
public enum BooleanG5Type implements IG5Type {
	INSTANCE
}
