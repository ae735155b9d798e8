package com.dralabex.map.location;

/**
 * Which location library produced a fix.
 */
public enum LibType {
    NONE,
    NATIVE
}
