/*
 * Declares an empty final class that has no declared members.
 */
package com.zentaFen.feature.location;

public final class EmptyLocationHolder {

}
