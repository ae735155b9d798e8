package com.zentaFen.monitor.performance;

import java.security.SecureRandom;

/** Timing of API calls; each request carries a random trace id that ties its logs together. */
public class APIMonitorEvent {

    public static final String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz";
    public static final SecureRandom RANDOM = new SecureRandom();

    /** length random characters of [0-9a-z]. */
    public static String randomString(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(ALPHABET.charAt(RANDOM.nextInt(ALPHABET.length())));
        }
        return sb.toString();
    }
}
