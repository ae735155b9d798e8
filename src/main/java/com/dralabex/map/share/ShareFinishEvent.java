/*
 * Empty class with no fields or methods, so an instance carries only its type.
 */
package com.dralabex.map.share;

public class ShareFinishEvent {
}
