package com.e1c.g5rt.types;

/**
 * Stand-in for the platform's interface: a type of platform values.
 */
public interface IG5Type {
}
