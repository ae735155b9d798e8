/*
 * Tracks the upload progress of answer images in a map keyed by entry id, moving each entry from
 * IMPORTING to COMPRESSING to UPLOADING and then to UPLOADED or FAILED, with REMOVED as a mark no
 * method leaves. Callers go addEntry, startCompressing, then beginUploading, which hands back an
 * Attempt; completeUpload and failAttempt only take effect while that same Attempt is still the
 * entry's current one and the entry is still uploading, so results from superseded attempts are
 * dropped. prepareEntries checks a submit list and either fails it, restarts retryable failures,
 * reports busy, or joins the uploaded URLs. None of the state is synchronized.
 */
package com.zentaFen.feature.driving;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class CommunityAnswerImageUploadState {
    public enum Stage {
        IMPORTING,
        COMPRESSING,
        UPLOADING,
        UPLOADED,
        FAILED,
        REMOVED
    }

    /**
     * READY is the only status that carries joined URLs, and RETRYING is the only one that carries
     * attempts; the others hold an empty string and an empty list.
     */
    public enum PreparationStatus {
        READY,
        RETRYING,
        BUSY,
        FAILED
    }

    /**
     * Identifies one upload try; isCurrentAttempt and findEntryForAttempt compare it by reference,
     * so a new Attempt with equal fields does not match.
     */
    public static final class Attempt {
        public final long sequence;
        public final long entryId;
        public final String path;

        /**
         * The parameters take entryId before sequence, the reverse of the field order.
         */
        public Attempt(long entryId, long sequence, String path) {
            this.sequence = sequence;
            this.entryId = entryId;
            this.path = path;
        }

        public long getSequence() {
            return sequence;
        }

        public long getEntryId() {
            return entryId;
        }

        public String getPath() {
            return path;
        }
    }

    public static final class Preparation {
        public final PreparationStatus status;
        public final String paths;
        public final List<Attempt> attempts;

        public Preparation(PreparationStatus status, String paths, List<Attempt> attempts) {
            this.status = status;
            this.paths = paths;
            // Copied into an unmodifiable list so later changes to the caller's list do not show
            // here.
            this.attempts = Collections.unmodifiableList(new ArrayList<>(attempts));
        }

        public static Preparation ready(String paths) {
            return new Preparation(PreparationStatus.READY, paths, Collections.emptyList());
        }

        public static Preparation retrying(List<Attempt> attempts) {
            return new Preparation(PreparationStatus.RETRYING, "", attempts);
        }

        public static Preparation busy() {
            return new Preparation(PreparationStatus.BUSY, "", Collections.emptyList());
        }

        public static Preparation failed() {
            return new Preparation(PreparationStatus.FAILED, "", Collections.emptyList());
        }

        public PreparationStatus getStatus() {
            return status;
        }

        public String getPaths() {
            return paths;
        }

        public List<Attempt> getAttempts() {
            return attempts;
        }
    }

    /**
     * Mutable per-entry record; uploadPath survives failures so startAttempt can reuse it when an
     * entry is retried.
     */
    public static final class EntryState {
        public Stage stage = Stage.IMPORTING;
        public Attempt attempt;
        public String url;
        public boolean retryable;
        public String uploadPath;
    }

    /**
     * Entries are never taken out of the map; removal only marks them REMOVED, so a removed id
     * cannot be added again.
     */
    public final Map<Long, EntryState> entries = new HashMap<>();
    /**
     * Shared by all entries and pre-incremented, so the first attempt gets 1 and each later one
     * gets the next number.
     */
    public long attemptSeq;

    public void addEntry(long entryId) {
        if (entries.containsKey(entryId)) {
            throw new IllegalArgumentException("Duplicate entry id: " + entryId);
        }
        entries.put(entryId, new EntryState());
    }

    /**
     * Returns false rather than throwing for an unknown id or a wrong stage, so a repeated call
     * changes nothing.
     */
    public boolean startCompressing(long entryId) {
        EntryState entry = entries.get(entryId);
        if (entry == null || entry.stage != Stage.IMPORTING) {
            return false;
        }
        entry.stage = Stage.COMPRESSING;
        return true;
    }

    public boolean removeEntry(long entryId) {
        EntryState entry = entries.get(entryId);
        if (entry == null || entry.stage == Stage.REMOVED) {
            return false;
        }
        // Clearing the attempt and leaving UPLOADING makes any late result for the old attempt
        // fail findEntryForAttempt.
        entry.stage = Stage.REMOVED;
        entry.attempt = null;
        entry.url = null;
        entry.retryable = false;
        return true;
    }

    /**
     * Unlike the other transitions, a wrong stage or an empty path throws instead of returning
     * false.
     */
    public Attempt beginUploading(long entryId, String path) {
        EntryState entry = requireEntry(entryId);
        if (entry.stage != Stage.COMPRESSING) {
            throw new IllegalStateException("Entry is not compressed: " + entryId);
        }
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Upload path is empty");
        }
        entry.uploadPath = path;
        return startAttempt(entryId, entry);
    }

    /**
     * Example: with ids [1, 2], entry 1 UPLOADED with url "a" and entry 2 FAILED and retryable,
     * the call restarts 2 and returns RETRYING; the next call finds 2 UPLOADING and returns BUSY;
     * once 2 has url "b" it returns READY with "a,b". An empty list returns READY with "".
     */
    public Preparation prepareEntries(List<Long> submitEntryIds) {
        // This check pass runs first, so no retry starts if any entry in the list is unknown,
        // removed or failed for good.
        for (long entryId : submitEntryIds) {
            EntryState entry = entries.get(entryId);
            if (entry == null || entry.stage == Stage.REMOVED
                    || (entry.stage == Stage.FAILED && !entry.retryable)) {
                return Preparation.failed();
            }
        }
        // Every retryable failure in the list is restarted in this one call before anything is
        // returned.
        List<Attempt> retryingAttempts = new ArrayList<>();
        for (long entryId : submitEntryIds) {
            EntryState entry = entries.get(entryId);
            if (entry.stage == Stage.FAILED && entry.retryable) {
                retryingAttempts.add(startAttempt(entryId, entry));
            }
        }
        if (!retryingAttempts.isEmpty()) {
            return Preparation.retrying(retryingAttempts);
        }
        for (long entryId : submitEntryIds) {
            EntryState entry = entries.get(entryId);
            if (entry.stage == Stage.IMPORTING || entry.stage == Stage.COMPRESSING
                    || entry.stage == Stage.UPLOADING) {
                return Preparation.busy();
            }
        }
        // URLs are joined with commas in submit order; a duplicate id appends its URL twice.
        StringBuilder paths = new StringBuilder();
        for (long entryId : submitEntryIds) {
            EntryState entry = entries.get(entryId);
            if (entry.stage != Stage.UPLOADED || entry.url == null || entry.url.isEmpty()) {
                return Preparation.failed();
            }
            if (paths.length() > 0) {
                paths.append(',');
            }
            paths.append(entry.url);
        }
        return Preparation.ready(paths.toString());
    }

    public boolean completeUpload(long entryId, Attempt attempt, String url) {
        EntryState entry = findEntryForAttempt(entryId, attempt);
        // An empty or null URL is rejected without any change, so the entry stays UPLOADING under
        // the same attempt.
        if (entry == null || url == null || url.isEmpty()) {
            return false;
        }
        entry.stage = Stage.UPLOADED;
        entry.url = url;
        entry.retryable = false;
        return true;
    }

    public boolean failAttempt(long entryId, Attempt attempt, boolean retryable) {
        EntryState entry = findEntryForAttempt(entryId, attempt);
        if (entry == null) {
            return false;
        }
        entry.stage = Stage.FAILED;
        entry.url = null;
        // The retryable flag decides whether prepareEntries later restarts the entry or fails the
        // whole set.
        entry.retryable = retryable;
        return true;
    }

    /**
     * Used for failures before any upload starts; since retryable is false, any submit list
     * holding this entry fails.
     */
    public boolean failPendingEntry(long entryId) {
        EntryState entry = entries.get(entryId);
        if (entry == null
                || (entry.stage != Stage.IMPORTING && entry.stage != Stage.COMPRESSING)) {
            return false;
        }
        entry.stage = Stage.FAILED;
        entry.retryable = false;
        entry.url = null;
        return true;
    }

    public boolean isCurrentAttempt(long entryId, Attempt attempt) {
        EntryState entry = entries.get(entryId);
        // Compares by reference; a null attempt matches an entry that has never had an attempt.
        return entry != null && entry.attempt == attempt;
    }

    public Stage getStage(long entryId) {
        EntryState entry = entries.get(entryId);
        return entry == null ? null : entry.stage;
    }

    public Attempt getAttempt(long entryId) {
        EntryState entry = entries.get(entryId);
        return entry == null ? null : entry.attempt;
    }

    /**
     * Takes the path stored by beginUploading, so the caller must pass the entry stored under
     * entryId; with attemptSeq at 2, the new attempt gets 3.
     */
    public final Attempt startAttempt(long entryId, EntryState entry) {
        Attempt attempt = new Attempt(entryId, ++attemptSeq, entry.uploadPath);
        entry.attempt = attempt;
        entry.stage = Stage.UPLOADING;
        entry.url = null;
        entry.retryable = false;
        return attempt;
    }

    public final EntryState requireEntry(long entryId) {
        EntryState entry = entries.get(entryId);
        if (entry == null) {
            throw new IllegalArgumentException("Unknown entry id: " + entryId);
        }
        return entry;
    }

    public final EntryState findEntryForAttempt(long entryId, Attempt attempt) {
        EntryState entry = entries.get(entryId);
        // Example: an attempt made for entry 5 but passed with id 6 returns null, as does the
        // right attempt once the entry has left UPLOADING.
        if (entry == null || attempt == null || attempt.getEntryId() != entryId
                || entry.stage != Stage.UPLOADING || entry.attempt != attempt) {
            return null;
        }
        return entry;
    }
}
