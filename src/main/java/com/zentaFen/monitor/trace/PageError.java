package com.zentaFen.monitor.trace;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/** A web page that failed to load: its url, how long it tried, the error and the console errors. */
public class PageError implements Serializable {
    public String url;
    public long event_duration;
    public String error_msg;
    public int error_code;
    public ArrayList<HashMap<String, Object>> errorConsoleMessage;
}
