/*
 * Holds picked URI strings in a process-wide map keyed by transaction id, with a class-level lock
 * on every public method. Reads, marking and clearing need the exact owner identity (token,
 * process token and attempt). takeover needs only the process token and an entry marked
 * handoff-ready, and it rebinds the entry to a new owner.
 */
package org.apache.cordova.plugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ImagePickerTransientUriHandoff {
    private ImagePickerTransientUriHandoff() {
    }

    /**
     * txnId and the process token are fixed, while the owner token and attempt change on takeover.
     * The URI list is copied when the entry is built.
     */
    public static final class Entry {
        final String txnId;
        final String ownerProcessToken;
        final ArrayList<String> uriStrings;
        String ownerToken;
        long ownerAttempt;
        boolean handoffReady;

        public Entry(String txnId,
                     String ownerToken,
                     String ownerProcessToken,
                     long ownerAttempt,
                     List<String> uriStrings) {
            this.txnId = txnId;
            this.ownerToken = ownerToken;
            this.ownerProcessToken = ownerProcessToken;
            this.ownerAttempt = ownerAttempt;
            this.uriStrings = new ArrayList<>(uriStrings);
        }
    }

    /**
     * Static, so entries persist across owners in the same process until cleared. It is accessed
     * only from synchronized methods.
     */
    private static final Map<String, Entry> ENTRIES = new HashMap<>();

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    private static boolean equals(String left, String right) {
        return left == null ? right == null : left.equals(right);
    }

    private static boolean validIdentity(String txnId,
                                         String ownerToken,
                                         String ownerProcessToken,
                                         long ownerAttempt) {
        return !empty(txnId)
            && !empty(ownerToken)
            && !empty(ownerProcessToken)
            && ownerAttempt > 0;
    }

    /**
     * Returns the entry only if all four identity fields match; any mismatch yields null.
     */
    private static Entry exactEntry(String txnId,
                                    String ownerToken,
                                    String ownerProcessToken,
                                    long ownerAttempt) {
        Entry entry = ENTRIES.get(txnId);
        if (entry == null
            || !equals(entry.txnId, txnId)
            || !equals(entry.ownerToken, ownerToken)
            || !equals(entry.ownerProcessToken, ownerProcessToken)
            || entry.ownerAttempt != ownerAttempt) {
            return null;
        }
        return entry;
    }

    /**
     * Overwrites any existing entry for the same txnId, including its ready flag and owner.
     */
    public static synchronized boolean register(String txnId,
                                                String ownerToken,
                                                String ownerProcessToken,
                                                long ownerAttempt,
                                                List<String> uriStrings) {
        if (!validIdentity(txnId, ownerToken, ownerProcessToken, ownerAttempt)
            || uriStrings == null) {
            return false;
        }

        ENTRIES.put(
            txnId,
            new Entry(txnId, ownerToken, ownerProcessToken, ownerAttempt, uriStrings)
        );
        return true;
    }

    public static synchronized boolean markHandoffReady(String txnId,
                                                        String ownerToken,
                                                        String ownerProcessToken,
                                                        long ownerAttempt) {
        Entry entry = exactEntry(txnId, ownerToken, ownerProcessToken, ownerAttempt);
        if (entry == null) {
            return false;
        }

        entry.handoffReady = true;
        return true;
    }

    public static synchronized List<String> read(String txnId,
                                                 String ownerToken,
                                                 String ownerProcessToken,
                                                 long ownerAttempt) {
        Entry entry = exactEntry(txnId, ownerToken, ownerProcessToken, ownerAttempt);
        return entry == null ? null : new ArrayList<>(entry.uriStrings);
    }

    /**
     * The previous owner token and attempt are not checked. Clearing handoffReady means a second
     * takeover fails until the new owner marks the entry ready again. It returns a copy of the
     * URIs.
     */
    public static synchronized List<String> takeover(String txnId,
                                                     String currentOwnerProcessToken,
                                                     String newOwnerToken,
                                                     long newOwnerAttempt) {
        Entry entry = ENTRIES.get(txnId);
        if (entry == null
            || !entry.handoffReady
            || !equals(entry.ownerProcessToken, currentOwnerProcessToken)
            || empty(newOwnerToken)
            || newOwnerAttempt <= 0) {
            return null;
        }

        entry.ownerToken = newOwnerToken;
        entry.ownerAttempt = newOwnerAttempt;
        entry.handoffReady = false;
        return new ArrayList<>(entry.uriStrings);
    }

    public static synchronized boolean clear(String txnId,
                                             String ownerToken,
                                             String ownerProcessToken,
                                             long ownerAttempt) {
        Entry entry = exactEntry(txnId, ownerToken, ownerProcessToken, ownerAttempt);
        // The two-argument remove deletes only if the mapping still points to this same entry
        // object.
        return entry != null && ENTRIES.remove(txnId, entry);
    }

    public static synchronized void clearAllForTests() {
        ENTRIES.clear();
    }
}
