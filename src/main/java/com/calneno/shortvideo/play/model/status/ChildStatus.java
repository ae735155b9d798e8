/*
 * Holds one status entry's values, filled by Gson through these field names.
 */
package com.calneno.shortvideo.play.model.status;

public class ChildStatus {
    public int code;
    public String msg;
    public int status;
}
