package com.e1c.g5rt.appliedobjects.sql.common.types;

import com.e1c.g5rt.types.IG5Type;

/**
 * Stand-in for the platform's type singleton.
 */
public enum SqlQueryWithSelectType implements IG5Type {
	INSTANCE
}
