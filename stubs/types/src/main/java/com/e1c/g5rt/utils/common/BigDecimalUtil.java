package com.e1c.g5rt.utils.common;

import java.math.BigDecimal;

/**
 * Stand-in for the platform's number helpers.
 */
public final class BigDecimalUtil {

	private BigDecimalUtil() {
	}

	public static BigDecimal valueOf(long value) {
		return BigDecimal.valueOf(value);
	}
}
