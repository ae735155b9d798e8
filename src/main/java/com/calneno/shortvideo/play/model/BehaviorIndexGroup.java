/*
 * Declares an empty model class with no fields.
 */
package com.calneno.shortvideo.play.model;

public class BehaviorIndexGroup {
}
