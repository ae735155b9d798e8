package com.zentaFen.monitor;

import java.io.Serializable;
import java.util.List;

/** Which pages report their console errors: a page counts when its url matches a pattern. */
public class LogJsException implements Serializable {
    public List<String> urlList;
}
