package com.e1c.annotations;

import java.lang.annotation.Documented;

/**
 * Stand-in for the platform's annotation: the value is never null.
 */
@Documented
public @interface Nonnull {
}
