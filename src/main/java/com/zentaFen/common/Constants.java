package com.zentaFen.common;

public class Constants {

    /** The app's folder under the storage root. */
    public static final String DRALABEX_DIR = "/dralabex/";
}
