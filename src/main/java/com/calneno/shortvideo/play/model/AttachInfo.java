/*
 * Carries a hint text and an int is_danger flag.
 */
package com.calneno.shortvideo.play.model;

public class AttachInfo {
    public String hint;
    public int is_danger;
}
