package com.e1c.g5rt.types.vals;

import com.e1c.g5rt.types.IG5Type;

/**
 * Stand-in for the platform's interface: a value that knows its platform type.
 */
public interface IG5TypeHolder {
	IG5Type getG5Type();
}
