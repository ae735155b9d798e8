/*
 * Empty final class with no members, holding no state or behavior.
 */
package com.dralabex.supermap.utils;

public final class PlaceholderTag {}
