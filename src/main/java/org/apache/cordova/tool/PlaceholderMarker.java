/*
 * Declares a final class that has no fields, no methods and no explicit constructor.
 */
package org.apache.cordova.tool;

public final class PlaceholderMarker {
}
