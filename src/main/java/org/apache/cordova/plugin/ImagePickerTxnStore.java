/*
 * Keeps one image-picker transaction, plus a journal of content URI strings whose grants await
 * release, in app-private SharedPreferences, and lets only the recorded owner (txn id, owner
 * token, process token, attempt) change it. reserve creates it in the admitting phase, activate
 * moves it to materializing after grants are taken, checkpoints advance it, and
 * markTerminalIfOwned stores the result. Terminal payloads are reserved in slices and
 * acknowledged; the last acknowledgement deletes the transaction and journals its grants for
 * drainReleaseJournal to release. claim hands the transaction to a new owner and invalidateOwner
 * drops one. Context entry points that touch grants take the grant lifecycle lock first and the
 * class monitor, where needed, second.
 */
package org.apache.cordova.plugin;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentaFen.tool.image.StandardPhotoPicker;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class ImagePickerTxnStore {

    /**
     * Phase codes kept in Txn.phase. canTransition lets admitting go to materializing or terminal,
     * lets materializing stay or go to compressing or terminal, lets compressing stay or go to
     * terminal, and lets nothing leave terminal.
     */
    public static final int PHASE_ADMITTING = 0;
    public static final int PHASE_MATERIALIZING = 1;
    public static final int PHASE_COMPRESSING = 2;
    public static final int PHASE_TERMINAL = 3;

    /**
     * The transaction and the release journal both live under this one preferences file, so at
     * most one transaction is stored at a time; reserve refuses to start another while one exists.
     */
    private static final String PREFS = "image_plugin_picker_txn";
    private static final String KEY_TXN = "txn_json";
    private static final String KEY_RELEASE_JOURNAL = "release_journal_json";
    private static final Gson GSON = new Gson();
    /**
     * The Context entry points that take or release grants, or read a stored transaction's grant
     * lists, synchronize on this object; those that then call a static synchronized overload take
     * the class monitor second, so within this class the two are acquired in that order.
     */
    private static final Object GRANT_LIFECYCLE_LOCK = new Object();
    /**
     * Held only in memory: the identity of an owner whose invalidateOwner write could not be
     * confirmed. While it equals the stored transaction's owner fields, isOwnedBy rejects that
     * owner and claim lets even a caller from the same process take over. Only one is kept; a new
     * registration replaces the old one, and reserve discards it.
     */
    private static volatile DestroyedOwnerCredential sDestroyedOwnerCredential;

    /**
     * Storage seam for the transaction JSON and the release-journal JSON. Commit methods write a
     * value, where null or empty removes the key; restore methods write back a value read earlier
     * and, in SharedPreferencesPersistence, also read it back to confirm. The combined methods
     * change both keys in a single commit.
     */
    public interface Persistence {
        @Nullable String readTxn();
        boolean commitTxn(@Nullable String json);
        boolean restoreTxn(@Nullable String previousJson);
        @Nullable String readReleaseJournal();
        boolean commitReleaseJournal(@Nullable String json);
        boolean restoreReleaseJournal(@Nullable String previousJson);
        boolean commitTxnAndReleaseJournal(@Nullable String txnJson, @Nullable String releaseJson);
        boolean restoreTxnAndReleaseJournal(@Nullable String previousTxnJson, @Nullable String previousReleaseJson);
    }

    /**
     * Releases the grant for one URI string. drainReleaseJournal counts a normal return as done
     * and drops the URI from the journal; a RuntimeException keeps the URI for the next drain.
     */
    public interface GrantReleaser {
        void release(@NonNull String uriString);
    }

    /**
     * Snapshot of the four owner fields of a transaction, compared field by field against the
     * stored transaction in matchingDestroyedOwnerCredential.
     */
    public static final class DestroyedOwnerCredential {
        final String txnId;
        final String ownerToken;
        final String ownerProcessToken;
        final long ownerAttempt;

        public DestroyedOwnerCredential(String txnId, String ownerToken, String ownerProcessToken, long ownerAttempt) {
            this.txnId = txnId;
            this.ownerToken = ownerToken;
            this.ownerProcessToken = ownerProcessToken;
            this.ownerAttempt = ownerAttempt;
        }
    }

    /**
     * Result of takePersistableReadPermissions. recoverableUriStrings has one entry per input URI,
     * in input order, with an empty string where the source cannot be read later;
     * persistedGrantUriStrings lists only the content URIs whose grant was taken. activate
     * requires the first list to be as long as the stored source list.
     */
    public static final class GrantedSources {
        final ArrayList<String> recoverableUriStrings = new ArrayList<>();
        final ArrayList<String> persistedGrantUriStrings = new ArrayList<>();
    }

    /**
     * One delivery slice from reserveTerminalIfOwned: start and end are a half-open range of
     * payload indexes and total is terminalDeliveryCount, so a response without payloads comes
     * back as start 0, end 1, total 1 with an empty payload list. reservationId must be passed
     * back to acknowledge or release the slice.
     */
    public static final class Terminal {
        @NonNull public final String response;
        public final boolean success;
        @NonNull public final ArrayList<String> payloadJsonStrings;
        @Nullable public final String reservationId;
        public final int start;
        public final int end;
        public final int total;

        public Terminal(
                @NonNull String response,
                boolean success,
                @NonNull List<String> payloadJsonStrings,
                @Nullable String reservationId,
                int start,
                int end,
                int total
        ) {
            this.response = response;
            this.success = success;
            // Copying into a new list keeps later changes to the caller's list out of this object.
            this.payloadJsonStrings = new ArrayList<>(payloadJsonStrings);
            this.reservationId = reservationId;
            this.start = start;
            this.end = end;
            this.total = total;
        }
    }

    public static final class SharedPreferencesPersistence implements Persistence {
        private final SharedPreferences preferences;

        public SharedPreferencesPersistence(@NonNull SharedPreferences preferences) {
            this.preferences = preferences;
        }

        /**
         * Null and empty strings both remove the key, so a read afterwards returns null rather
         * than an empty string.
         */
        private static void putOrRemove(
                @NonNull SharedPreferences.Editor editor,
                @NonNull String key,
                @Nullable String value
        ) {
            if (isNullOrEmpty(value)) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
        }

        @Override
        @Nullable
        public String readTxn() {
            return preferences.getString(KEY_TXN, null);
        }

        @Override
        public boolean commitTxn(@Nullable String json) {
            SharedPreferences.Editor editor = preferences.edit();
            putOrRemove(editor, KEY_TXN, json);
            // commit writes synchronously and reports whether the values reached persistent
            // storage; the rollback helpers depend on that result.
            return editor.commit();
        }

        @Override
        public boolean restoreTxn(@Nullable String previousJson) {
            SharedPreferences.Editor editor = preferences.edit();
            putOrRemove(editor, KEY_TXN, previousJson);
            // Restoring only counts as successful when the value read back equals the one
            // requested, so a write that did not take effect is not reported as a rollback.
            return editor.commit() && nullSafeEquals(previousJson, readTxn());
        }

        @Override
        @Nullable
        public String readReleaseJournal() {
            return preferences.getString(KEY_RELEASE_JOURNAL, null);
        }

        @Override
        public boolean commitReleaseJournal(@Nullable String json) {
            SharedPreferences.Editor editor = preferences.edit();
            putOrRemove(editor, KEY_RELEASE_JOURNAL, json);
            return editor.commit();
        }

        @Override
        public boolean restoreReleaseJournal(@Nullable String previousJson) {
            SharedPreferences.Editor editor = preferences.edit();
            putOrRemove(editor, KEY_RELEASE_JOURNAL, previousJson);
            return editor.commit() && nullSafeEquals(previousJson, readReleaseJournal());
        }

        @Override
        public boolean commitTxnAndReleaseJournal(
                @Nullable String txnJson,
                @Nullable String releaseJson
        ) {
            SharedPreferences.Editor editor = preferences.edit();
            // Putting both keys in one editor makes a single commit apply both changes rather than
            // two separate writes.
            putOrRemove(editor, KEY_TXN, txnJson);
            putOrRemove(editor, KEY_RELEASE_JOURNAL, releaseJson);
            return editor.commit();
        }

        @Override
        public boolean restoreTxnAndReleaseJournal(
                @Nullable String previousTxnJson,
                @Nullable String previousReleaseJson
        ) {
            SharedPreferences.Editor editor = preferences.edit();
            putOrRemove(editor, KEY_TXN, previousTxnJson);
            putOrRemove(editor, KEY_RELEASE_JOURNAL, previousReleaseJson);
            return editor.commit()
                    && nullSafeEquals(previousTxnJson, readTxn())
                    && nullSafeEquals(previousReleaseJson, readReleaseJournal());
        }
    }

    /**
     * Gson shape of the release journal: a list of URI strings whose grants still need releasing.
     * releaseJournalFromJson replaces a null list with an empty one.
     */
    public static final class ReleaseJournal {
        ArrayList<String> uriStrings = new ArrayList<>();

        private ReleaseJournal() {}
    }

    private ImagePickerTxnStore() {}

    /**
     * Exposes the same lock the grant entry points use, so outside code can run its own grant work
     * without interleaving with them.
     */
    public static Object grantLifecycleLock() {
        return GRANT_LIFECYCLE_LOCK;
    }

    /**
     * Mutable transaction record serialized whole to JSON. sourceUriStrings and localPaths are
     * parallel per source index; grantCandidateUriStrings holds content URIs while admitting and
     * persistedGrantUriStrings the grants taken at activation; terminal fields hold the stored
     * response, payloads and delivery progress, and the reservation fields tie an outstanding
     * slice to the owner that reserved it.
     */
    public static final class Txn {
        public String txnId;
        public String ownerToken;
        public String ownerProcessToken;
        public long ownerAttempt;
        /**
         * reserve sets the admitting phase explicitly, so this default only applies to objects not
         * created through reserve.
         */
        public int phase = PHASE_MATERIALIZING;
        public ArrayList<String> sourceUriStrings = new ArrayList<>();
        public ArrayList<String> grantCandidateUriStrings = new ArrayList<>();
        public ArrayList<String> localPaths = new ArrayList<>();
        public ArrayList<String> ownedPaths = new ArrayList<>();
        public ArrayList<String> compressionAttemptPaths = new ArrayList<>();
        public ArrayList<String> persistedGrantUriStrings = new ArrayList<>();
        public int maxWidth;
        public int maxHeight;
        public int expectQuality;
        public long expectSize;
        public boolean hasExpectSize;
        public String terminalResponse;
        public boolean terminalSuccess;
        public ArrayList<String> terminalPayloadJsonStrings = new ArrayList<>();
        public ArrayList<String> terminalUsedPaths = new ArrayList<>();
        /**
         * Index of the first payload not yet acknowledged; fromJson keeps it within
         * 0..terminalDeliveryCount and ackTerminalIfOwned advances it.
         */
        public int terminalCursor;
        public String terminalReservationId;
        public String terminalReservationOwnerToken;
        public String terminalReservationOwnerProcessToken;
        public long terminalReservationOwnerAttempt;
        public int terminalReservationStart;
        public int terminalReservationEnd;
        /**
         * Set to the wall-clock time on every commit made through this class.
         */
        public long updatedAt;
    }

    @NonNull
    public static String toJson(@NonNull Txn txn) {
        return GSON.toJson(txn);
    }

    /**
     * Parses and normalizes a stored transaction: returns null for null, empty or unparseable JSON
     * (Gson parse errors are RuntimeExceptions), replaces null lists with empty ones, pads the two
     * per-source lists to equal length, and resets an out-of-range delivery cursor. Every load and
     * copy in this class goes through it, so later code can index the lists without null checks.
     */
    @Nullable
    public static Txn fromJson(@Nullable String json) {
        if (isNullOrEmpty(json)) {
            return null;
        }
        try {
            Txn txn = GSON.fromJson(json, Txn.class);
            if (txn == null) {
                return null;
            }
            if (txn.sourceUriStrings == null) {
                txn.sourceUriStrings = new ArrayList<>();
            }
            if (txn.grantCandidateUriStrings == null) {
                txn.grantCandidateUriStrings = new ArrayList<>();
            }
            if (txn.localPaths == null) {
                txn.localPaths = new ArrayList<>();
            }
            // Padding keeps index i valid in both lists: with 3 source URIs and 1 local path,
            // localPaths becomes [path, "", ""] and recoverableSourceAt falls back to the URI for
            // indexes 1 and 2.
            int sourceCount = Math.max(txn.sourceUriStrings.size(), txn.localPaths.size());
            while (txn.sourceUriStrings.size() < sourceCount) {
                txn.sourceUriStrings.add("");
            }
            while (txn.localPaths.size() < sourceCount) {
                txn.localPaths.add("");
            }
            if (txn.ownedPaths == null) {
                txn.ownedPaths = new ArrayList<>();
            }
            if (txn.compressionAttemptPaths == null) {
                txn.compressionAttemptPaths = new ArrayList<>();
            }
            if (txn.persistedGrantUriStrings == null) {
                txn.persistedGrantUriStrings = new ArrayList<>();
            }
            if (txn.terminalUsedPaths == null) {
                txn.terminalUsedPaths = new ArrayList<>();
            }
            if (txn.terminalPayloadJsonStrings == null) {
                txn.terminalPayloadJsonStrings = new ArrayList<>();
            }
            // A cursor equal to the count is allowed and means every slice was acknowledged. With
            // 2 payloads, a cursor of 5 or -1 resets to 0 and any reservation is dropped, since
            // its range referred to the discarded position.
            int terminalCount = terminalDeliveryCount(txn);
            if (txn.terminalCursor < 0 || txn.terminalCursor > terminalCount) {
                txn.terminalCursor = 0;
                clearTerminalReservation(txn);
            }
            return txn;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    @Nullable
    public static synchronized Txn load(@NonNull Context context) {
        return loadUnlocked(context);
    }

    @Nullable
    private static Txn loadUnlocked(@NonNull Context context) {
        return fromJson(prefs(context).getString(KEY_TXN, null));
    }

    @Nullable
    public static synchronized Txn loadIfOwned(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String ownerToken,
            @Nullable String ownerProcessToken,
            long ownerAttempt
    ) {
        // Like every Context overload here, builds a SharedPreferencesPersistence over the
        // app-private file and delegates to the Persistence overload of the same name.
        return loadIfOwned(persistence(context), expectedTxnId, ownerToken, ownerProcessToken, ownerAttempt);
    }

    /**
     * True only when all four owner values match the stored ones exactly and this process has not
     * marked that owner as destroyed; a null transaction never matches.
     */
    public static boolean isOwnedBy(
            @Nullable Txn txn,
            @Nullable String expectedTxnId,
            @Nullable String ownerToken,
            @Nullable String ownerProcessToken,
            long ownerAttempt
    ) {
        return matchesOwner(txn, expectedTxnId, ownerToken, ownerProcessToken, ownerAttempt) &&
                matchingDestroyedOwnerCredential(txn) == null;
    }

    public static boolean nullSafeEquals(@Nullable String a, @Nullable String b) {
        return equalsNullable(a, b);
    }

    public static boolean isNullOrEmpty(@Nullable String value) {
        return isEmpty(value);
    }

    /**
     * A checkpoint must keep the same owner on both sides, leave the delivery cursor and
     * reservation id unchanged, and move to a non-terminal phase that canTransition allows.
     * Terminal state can therefore only be written through markTerminalIfOwned, and delivery
     * progress only through the terminal reservation methods. Example: current compressing with
     * next materializing returns false.
     */
    public static boolean canCheckpoint(
            @Nullable Txn current,
            @Nullable String expectedTxnId,
            @Nullable String ownerToken,
            @Nullable String ownerProcessToken,
            long ownerAttempt,
            @Nullable Txn next
    ) {
        if (!isOwnedBy(current, expectedTxnId, ownerToken, ownerProcessToken, ownerAttempt) ||
                !isOwnedBy(next, expectedTxnId, ownerToken, ownerProcessToken, ownerAttempt) ||
                current.terminalCursor != next.terminalCursor ||
                !equalsNullable(current.terminalReservationId, next.terminalReservationId)) {
            return false;
        }
        return next.phase != PHASE_TERMINAL && canTransition(current.phase, next.phase);
    }

    public static boolean canMarkTerminal(
            @Nullable Txn current,
            @Nullable String expectedTxnId,
            @Nullable String ownerToken,
            @Nullable String ownerProcessToken,
            long ownerAttempt
    ) {
        return isOwnedBy(current, expectedTxnId, ownerToken, ownerProcessToken, ownerAttempt) &&
                current.phase != PHASE_TERMINAL &&
                canTransition(current.phase, PHASE_TERMINAL);
    }

    /**
     * True when the caller still owns a terminal transaction, its cursor equals the one the caller
     * last saw, and no slice is currently reserved, which is the state in which
     * reserveTerminalIfOwned would hand out that same position again.
     */
    public static boolean canRetryTerminalDelivery(
            @Nullable Txn current,
            @Nullable String expectedTxnId,
            @Nullable String ownerToken,
            @Nullable String ownerProcessToken,
            long ownerAttempt,
            int terminalCursor
    ) {
        return isOwnedBy(current, expectedTxnId, ownerToken, ownerProcessToken, ownerAttempt) &&
                current.phase == PHASE_TERMINAL &&
                current.terminalCursor == terminalCursor &&
                isEmpty(current.terminalReservationId);
    }

    /**
     * Unknown source phases, terminal included, allow no move. Staying in materializing or
     * compressing is allowed so repeated checkpoints within one phase pass.
     */
    public static boolean canTransition(int from, int to) {
        if (from == PHASE_ADMITTING) {
            return to == PHASE_MATERIALIZING || to == PHASE_TERMINAL;
        }
        if (from == PHASE_MATERIALIZING) {
            return to == PHASE_MATERIALIZING || to == PHASE_COMPRESSING ||
                    to == PHASE_TERMINAL;
        }
        if (from == PHASE_COMPRESSING) {
            return to == PHASE_COMPRESSING || to == PHASE_TERMINAL;
        }
        return false;
    }

    public static synchronized boolean checkpointIfOwned(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @NonNull Txn txn
    ) {
        return checkpointIfOwned(
                persistence(context),
                expectedTxnId,
                expectedOwnerToken,
                expectedOwnerProcessToken,
                expectedOwnerAttempt,
                txn
        );
    }

    @Nullable
    public static synchronized Terminal reserveTerminalIfOwned(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            boolean alreadySucceeded
    ) {
        return reserveTerminalIfOwned(
                persistence(context),
                expectedTxnId,
                expectedOwnerToken,
                expectedOwnerProcessToken,
                expectedOwnerAttempt,
                alreadySucceeded
        );
    }

    public static synchronized boolean releaseTerminalReservationIfOwned(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @Nullable String reservationId
    ) {
        return releaseTerminalReservationIfOwned(
                persistence(context),
                expectedTxnId,
                expectedOwnerToken,
                expectedOwnerProcessToken,
                expectedOwnerAttempt,
                reservationId
        );
    }

    public static boolean ackTerminalIfOwned(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @Nullable String reservationId
    ) {
        // Taken here because the final acknowledgement deletes the transaction and releases its
        // grants.
        synchronized (GRANT_LIFECYCLE_LOCK) {
            return ackTerminalIfOwned(
                    persistence(context),
                    grantReleaser(context),
                    expectedTxnId,
                    expectedOwnerToken,
                    expectedOwnerProcessToken,
                    expectedOwnerAttempt,
                    reservationId
            );
        }
    }

    public static synchronized boolean stillOwnedBy(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String ownerToken,
            @Nullable String ownerProcessToken,
            long ownerAttempt
    ) {
        // Unlike loadIfOwned, gives only the ownership result and makes no copy.
        return isOwnedBy(loadUnlocked(context), expectedTxnId, ownerToken, ownerProcessToken, ownerAttempt);
    }

    public static synchronized boolean invalidateOwner(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt
    ) {
        return invalidateOwner(
                persistence(context),
                expectedTxnId,
                expectedOwnerToken,
                expectedOwnerProcessToken,
                expectedOwnerAttempt
        );
    }

    public static boolean failAdmissionIfOwned(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @NonNull String terminalResponse
    ) {
        synchronized (GRANT_LIFECYCLE_LOCK) {
            return failAdmissionIfOwned(
                    persistence(context),
                    grantReleaser(context),
                    expectedTxnId,
                    expectedOwnerToken,
                    expectedOwnerProcessToken,
                    expectedOwnerAttempt,
                    terminalResponse
            );
        }
    }

    public static boolean drainReleaseJournal(@NonNull Context context) {
        synchronized (GRANT_LIFECYCLE_LOCK) {
            return drainReleaseJournal(persistence(context), grantReleaser(context));
        }
    }

    @Nullable
    public static synchronized Txn claim(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @NonNull String ownerToken,
            @NonNull String ownerProcessToken,
            long expectedPreviousOwnerAttempt
    ) {
        return claim(
                persistence(context),
                expectedTxnId,
                ownerToken,
                ownerProcessToken,
                expectedPreviousOwnerAttempt
        );
    }

    /**
     * Counts any stored transaction, with no owner or phase check, as referencing a URI found in
     * either its grant or candidate list; empty input returns false without touching storage.
     * Holding the grant lock keeps the check from interleaving with the grant entry points of this
     * class.
     */
    public static boolean isGrantReferencedByLiveTxn(@NonNull Context context, @Nullable String uriString) {
        if (isEmpty(uriString)) {
            return false;
        }
        synchronized (GRANT_LIFECYCLE_LOCK) {
            Txn current = loadUnlocked(context);
            return current != null && (
                    current.persistedGrantUriStrings.contains(uriString) ||
                            current.grantCandidateUriStrings.contains(uriString)
            );
        }
    }

    public static boolean clearIfOwned(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String ownerToken,
            @Nullable String ownerProcessToken,
            long ownerAttempt
    ) {
        synchronized (GRANT_LIFECYCLE_LOCK) {
            return clearIfOwned(
                    persistence(context),
                    grantReleaser(context),
                    expectedTxnId,
                    ownerToken,
                    ownerProcessToken,
                    ownerAttempt
            );
        }
    }

    @NonNull
    public static String compressionAttemptPrefix(@Nullable String expectedTxnId, @Nullable String attemptPath) {
        // Produces picker_, the sanitized transaction id, an underscore, the sanitized attempt
        // path and a final underscore. Example: id ab.c and path /x/y give picker_ab_c__x_y_.
        // isSafeCompressionAttemptPath checks names only against the shorter transaction prefix.
        return compressionTxnPrefix(expectedTxnId) + safeFileToken(attemptPath) + "_";
    }

    /**
     * Takes persistable read grants for the picked URIs without touching stored state; activate
     * consumes the result. A failed grant is recorded as an empty string, so that source is later
     * seen as unrecoverable rather than read without a grant.
     */
    @NonNull
    public static GrantedSources takePersistableReadPermissions(
            @NonNull Context context,
            @NonNull List<Uri> uris
    ) {
        synchronized (GRANT_LIFECYCLE_LOCK) {
            GrantedSources sources = new GrantedSources();
            for (Uri uri : uris) {
                // A null entry still yields an empty placeholder so indexes stay aligned with the
                // input list.
                if (uri == null) {
                    sources.recoverableUriStrings.add("");
                    continue;
                }
                String uriString = uri.toString();
                // Non-content URIs, including URIs without a scheme, need no grant and are kept as
                // they are.
                if (!ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(uri.getScheme())) {
                    sources.recoverableUriStrings.add(uriString);
                    continue;
                }
                try {
                    context.getContentResolver().takePersistableUriPermission(
                            uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION
                    );
                    sources.recoverableUriStrings.add(uriString);
                    sources.persistedGrantUriStrings.add(uriString);
                } catch (SecurityException | IllegalArgumentException | UnsupportedOperationException ignored) {
                    // A refused grant blanks only this source instead of failing the whole batch.
                    sources.recoverableUriStrings.add("");
                }
            }
            return sources;
        }
    }

    @Nullable
    public static Txn activate(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String ownerToken,
            @Nullable String ownerProcessToken,
            long ownerAttempt,
            @NonNull GrantedSources grantedSources
    ) {
        synchronized (GRANT_LIFECYCLE_LOCK) {
            return activate(
                    persistence(context),
                    expectedTxnId,
                    ownerToken,
                    ownerProcessToken,
                    ownerAttempt,
                    grantedSources
            );
        }
    }

    @Nullable
    public static Txn reserve(
            @NonNull Context context,
            @NonNull List<Uri> sourceUris,
            int maxWidth,
            int maxHeight,
            int expectQuality,
            long expectSize,
            boolean hasExpectSize,
            @NonNull String ownerToken,
            @NonNull String ownerProcessToken
    ) {
        // Uris are turned into strings before the lock is taken, with an empty string for a null
        // entry.
        ArrayList<String> uriStrings = new ArrayList<>();
        for (Uri uri : sourceUris) {
            uriStrings.add(uri == null ? "" : uri.toString());
        }
        synchronized (GRANT_LIFECYCLE_LOCK) {
            return reserve(
                    persistence(context),
                    grantReleaser(context),
                    uriStrings,
                    maxWidth,
                    maxHeight,
                    expectQuality,
                    expectSize,
                    hasExpectSize,
                    ownerToken,
                    ownerProcessToken
            );
        }
    }

    @Nullable
    public static String recoverableSourceAt(@Nullable Txn txn, int index) {
        if (txn == null || index < 0 || index >= txn.localPaths.size()) {
            return null;
        }
        String localPath = txn.localPaths.get(index);
        if (!isEmpty(localPath)) {
            return localPath;
        }
        if (index >= txn.sourceUriStrings.size()) {
            return null;
        }
        String sourceUriString = txn.sourceUriStrings.get(index);
        return isEmpty(sourceUriString) ? null : sourceUriString;
    }

    private static boolean isContentUriString(@Nullable String uriString) {
        // Case-insensitive check of the first eight characters; strings shorter than that do not
        // match.
        return uriString != null && uriString.regionMatches(true, 0, "content:", 0, 8);
    }

    /**
     * Updates only the caller's in-memory transaction; nothing is stored until it is checkpointed.
     * Requires current ownership, the materializing phase, a non-empty path and an index inside
     * localPaths.
     */
    public static boolean recordMaterializedPath(
            @Nullable Txn txn,
            @Nullable String expectedTxnId,
            @Nullable String ownerToken,
            @Nullable String ownerProcessToken,
            long ownerAttempt,
            int index,
            @Nullable String path,
            boolean owned
    ) {
        if (!isOwnedBy(txn, expectedTxnId, ownerToken, ownerProcessToken, ownerAttempt) ||
                txn.phase != PHASE_MATERIALIZING || isEmpty(path) ||
                index < 0 || index >= txn.localPaths.size()) {
            return false;
        }
        txn.localPaths.set(index, path);
        // Owned paths are added once even when the same path is recorded for several indexes.
        if (owned && !txn.ownedPaths.contains(path)) {
            txn.ownedPaths.add(path);
        }
        return true;
    }

    public static synchronized boolean markTerminalIfOwned(
            @NonNull Context context,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @NonNull String terminalResponse,
            boolean success,
            @Nullable List<String> terminalPayloadJsonStrings,
            @Nullable List<String> usedPaths
    ) {
        return markTerminalIfOwned(
                persistence(context),
                expectedTxnId,
                expectedOwnerToken,
                expectedOwnerProcessToken,
                expectedOwnerAttempt,
                terminalResponse,
                success,
                terminalPayloadJsonStrings,
                usedPaths
        );
    }

    /**
     * Returns null for a null transaction, otherwise the used paths of a terminal transaction with
     * the expected id, or an empty list. The result is the retainedPaths argument
     * deleteCompressionAttemptPathIfSafe takes, so files kept for the response are not deleted.
     */
    @Nullable
    public static List<String> retainedPathsForTerminalCleanup(
            @Nullable Txn txn,
            @Nullable String expectedTxnId
    ) {
        if (txn == null) {
            return null;
        }
        ArrayList<String> retainedPaths = new ArrayList<>();
        if (txn.phase == PHASE_TERMINAL && equalsNullable(txn.txnId, expectedTxnId) &&
                txn.terminalUsedPaths != null) {
            retainedPaths.addAll(txn.terminalUsedPaths);
        }
        return retainedPaths;
    }

    @NonNull
    private static String compressionTxnPrefix(@Nullable String expectedTxnId) {
        return "picker_" + safeFileToken(expectedTxnId) + "_";
    }

    /**
     * Accepts a path only when the parent of its absolute form resolves to the same canonical
     * directory and its file name starts with this transaction's compression prefix. Example:
     * directory /cache and txn abc accept /cache/picker_abc_x but reject /cache/sub/picker_abc_x
     * and /cache/other. I/O or security errors give false.
     */
    public static boolean isSafeCompressionAttemptPath(
            @Nullable File directory,
            @Nullable String expectedTxnId,
            @Nullable String path
    ) {
        if (directory == null || isEmpty(path)) {
            return false;
        }
        try {
            File parent = directory.getCanonicalFile();
            // The file is made absolute rather than canonical, so its own name is compared as
            // given while only its parent is resolved.
            File file = new File(path).getAbsoluteFile();
            File parentOfFile = file.getParentFile();
            return parentOfFile != null &&
                    parent.equals(parentOfFile.getCanonicalFile()) &&
                    file.getName().startsWith(compressionTxnPrefix(expectedTxnId));
        } catch (IOException | SecurityException ignored) {
            return false;
        }
    }

    public static boolean deleteCompressionAttemptPathIfSafe(
            @Nullable File directory,
            @Nullable String expectedTxnId,
            @Nullable String path,
            @Nullable List<String> retainedPaths
    ) {
        if (!isSafeCompressionAttemptPath(directory, expectedTxnId, path)) {
            return false;
        }
        File file = new File(path);
        try {
            String candidate = file.getCanonicalPath();
            if (retainedPaths != null) {
                for (String retained : retainedPaths) {
                    // Both sides are canonicalized so differently written paths to the same file
                    // still count as retained.
                    if (!isEmpty(retained) && candidate.equals(new File(retained).getCanonicalPath())) {
                        return false;
                    }
                }
            }
            // Returns File.delete's result, so a file that is already gone reports false.
            return file.delete();
        } catch (IOException | SecurityException ignored) {
            return false;
        }
    }

    @NonNull
    private static SharedPreferences prefs(@NonNull Context context) {
        // The application context yields the same preferences file whichever context the caller
        // passes.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    private static Persistence persistence(@NonNull Context context) {
        // A new wrapper per call holds nothing but the preferences object.
        return new SharedPreferencesPersistence(prefs(context));
    }

    @Nullable
    public static synchronized Txn loadIfOwned(
            @NonNull Persistence persistence,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt
    ) {
        Txn current = fromJson(persistence.readTxn());
        if (!isOwnedBy(current, expectedTxnId, expectedOwnerToken, expectedOwnerProcessToken, expectedOwnerAttempt)) {
            return null;
        }
        // Another JSON round trip hands the caller its own object; edits reach storage only
        // through checkpointIfOwned.
        return copyTxn(current);
    }

    public static synchronized boolean checkpointIfOwned(
            @NonNull Persistence persistence,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @NonNull Txn next
    ) {
        // The stored record, not the caller's earlier snapshot, is compared with next, so a
        // takeover or phase change since loading makes the checkpoint fail.
        Txn current = fromJson(persistence.readTxn());
        if (!canCheckpoint(current, expectedTxnId, expectedOwnerToken, expectedOwnerProcessToken, expectedOwnerAttempt, next)) {
            return false;
        }
        return saveCommit(persistence, next);
    }

    private static boolean saveCommit(
            @NonNull Persistence persistence,
            @NonNull Txn next
    ) {
        // The raw previous JSON is captured first so a failed commit can write exactly that string
        // back.
        String previousJson = persistence.readTxn();
        // Round-tripping through JSON normalizes next and keeps the timestamp off the caller's
        // object; a null copy aborts the save.
        Txn copy = fromJson(toJson(next));
        if (copy == null) {
            return false;
        }
        copy.updatedAt = System.currentTimeMillis();
        return commitTxnWithRollback(persistence, previousJson, toJson(copy));
    }

    /**
     * Returns true only when the commit reports success. On false or an exception it tries to
     * write the previous value back and returns false whatever the restore does, so callers treat
     * the change as not applied.
     */
    private static boolean commitTxnWithRollback(
            @NonNull Persistence persistence,
            @Nullable String previousJson,
            @Nullable String nextJson
    ) {
        try {
            if (persistence.commitTxn(nextJson)) {
                return true;
            }
        } catch (RuntimeException ignored) {
            // Durability is unknown; attempt to restore the caller's known previous value.
        }
        try {
            persistence.restoreTxn(previousJson);
        } catch (RuntimeException ignored) {
        }
        return false;
    }

    /**
     * Same contract as commitTxnWithRollback for the transaction and journal written together,
     * restoring both previous values when the combined commit is not confirmed.
     */
    private static boolean commitTxnAndReleaseJournalWithRollback(
            @NonNull Persistence persistence,
            @Nullable String previousTxnJson,
            @Nullable String previousReleaseJson,
            @Nullable String nextTxnJson,
            @Nullable String nextReleaseJson
    ) {
        try {
            if (persistence.commitTxnAndReleaseJournal(nextTxnJson, nextReleaseJson)) {
                return true;
            }
        } catch (RuntimeException ignored) {
            // The combined state is unknown; attempt to restore it below.
        }
        try {
            persistence.restoreTxnAndReleaseJournal(previousTxnJson, previousReleaseJson);
        } catch (RuntimeException ignored) {
            // Fail closed for an uncertain transaction / release-journal pair.
        }
        return false;
    }

    /**
     * Same contract for the journal key alone, used when drainReleaseJournal rewrites what is
     * left.
     */
    private static boolean commitReleaseJournalWithRollback(
            @NonNull Persistence persistence,
            @Nullable String previousJson,
            @Nullable String nextJson
    ) {
        try {
            if (persistence.commitReleaseJournal(nextJson)) {
                return true;
            }
        } catch (RuntimeException ignored) {
            // The durable journal state is unknown; attempt to restore it below.
        }
        try {
            persistence.restoreReleaseJournal(previousJson);
        } catch (RuntimeException ignored) {
            // The caller fails closed when neither the journal commit nor rollback is known.
        }
        return false;
    }

    @Nullable
    public static synchronized Txn claim(
            @NonNull Persistence persistence,
            @Nullable String expectedTxnId,
            @NonNull String ownerToken,
            @NonNull String ownerProcessToken,
            long expectedPreviousOwnerAttempt
    ) {
        if (isEmpty(ownerToken) || isEmpty(ownerProcessToken)) {
            return null;
        }
        String previousJson = persistence.readTxn();
        String previousReleaseJson = persistence.readReleaseJournal();
        // The takeover goes ahead only with non-empty caller tokens, a matching id when one is
        // given, a known phase, a caller that is not already the owner,
        // expectedPreviousOwnerAttempt equal to 0, and a stored attempt below Long.MAX_VALUE. A
        // transaction whose owner was cleared by invalidateOwner passes the same-process test,
        // since its owner token is empty.
        Txn current = fromJson(previousJson);
        // Only a transaction without a live owner in this process, or with a destroyed owner, can be taken over.
        if (current == null || (!isEmpty(expectedTxnId) && !expectedTxnId.equals(current.txnId)) ||
                !isKnownPhase(current.phase) || (ownerToken.equals(current.ownerToken) &&
                ownerProcessToken.equals(current.ownerProcessToken)) ||
                (!isEmpty(current.ownerToken) && ownerProcessToken.equals(current.ownerProcessToken) &&
                matchingDestroyedOwnerCredential(current) == null) ||
                expectedPreviousOwnerAttempt != 0L ||
                current.ownerAttempt == Long.MAX_VALUE) {
            return null;
        }
        // Looked up before the owner fields are overwritten, since matching compares against them;
        // it is cleared only after the new owner is confirmed.
        DestroyedOwnerCredential destroyedCredential = matchingDestroyedOwnerCredential(current);
        current.ownerToken = ownerToken;
        current.ownerProcessToken = ownerProcessToken;
        // The attempt rises by one, e.g. 3 becomes 4, so requests still carrying the previous
        // attempt stop matching.
        current.ownerAttempt = nextOwnerAttempt(current.ownerAttempt);
        // A reservation made by the old owner is dropped so the new owner can reserve the same
        // slice again.
        clearTerminalReservation(current);
        current.updatedAt = System.currentTimeMillis();
        // The journal is written back unchanged; only the transaction changes, but both keys are
        // restored if the commit is not confirmed.
        if (!commitTxnAndReleaseJournalWithRollback(
                persistence,
                previousJson,
                previousReleaseJson,
                toJson(current),
                previousReleaseJson
        )) {
            return null;
        }
        // Reading back confirms the stored record carries the new identity before it is returned.
        Txn committed = fromJson(persistence.readTxn());
        if (isOwnedBy(
                committed,
                current.txnId,
                ownerToken,
                ownerProcessToken,
                current.ownerAttempt
        )) {
            if (destroyedCredential != null) {
                clearDestroyedOwnerCredential(destroyedCredential);
            }
            return committed;
        }
        return null;
    }

    public static synchronized boolean invalidateOwner(
            @NonNull Persistence persistence,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt
    ) {
        String previousJson = persistence.readTxn();
        Txn current = fromJson(previousJson);
        // Uses matchesOwner rather than isOwnedBy so an owner already marked destroyed can still
        // be cleared. When the stored owner differs or nothing is stored, there is nothing to
        // invalidate: a matching credential is dropped and true is returned.
        if (!matchesOwner(current, expectedTxnId, expectedOwnerToken,
                expectedOwnerProcessToken, expectedOwnerAttempt)) {
            clearDestroyedOwnerCredential(
                    expectedTxnId,
                    expectedOwnerToken,
                    expectedOwnerProcessToken,
                    expectedOwnerAttempt
            );
            return true;
        }
        // The copy is edited so current keeps the old owner fields for registering or clearing the
        // credential.
        Txn next = fromJson(toJson(current));
        if (next == null) {
            registerDestroyedOwnerCredential(current);
            return false;
        }
        // Only the tokens are cleared; the attempt stays, so a later claim still increments from
        // it.
        next.ownerToken = null;
        next.ownerProcessToken = null;
        next.updatedAt = System.currentTimeMillis();
        boolean committed;
        try {
            committed = commitTxnWithRollback(persistence, previousJson, toJson(next));
        } catch (RuntimeException ignored) {
            committed = false;
        }
        if (committed) {
            clearDestroyedOwnerCredential(current);
            return true;
        }
        // When the cleared owner cannot be confirmed in storage, the old owner is blocked in
        // memory instead, so isOwnedBy refuses it in this process even though storage still names
        // it.
        registerDestroyedOwnerCredential(current);
        return false;
    }

    public static synchronized boolean clearIfOwned(
            @NonNull Persistence persistence,
            @NonNull GrantReleaser grantReleaser,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt
    ) {
        Txn current = fromJson(persistence.readTxn());
        if (!isOwnedBy(current, expectedTxnId, expectedOwnerToken, expectedOwnerProcessToken, expectedOwnerAttempt)) {
            return false;
        }
        // Deletes the transaction in whatever phase it is, moving its grants into the journal.
        return removeTxnWithReleaseJournal(persistence, grantReleaser, current);
    }

    public static synchronized boolean failAdmissionIfOwned(
            @NonNull Persistence persistence,
            @NonNull GrantReleaser grantReleaser,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @NonNull String terminalResponse
    ) {
        // Ends an admitting transaction with a failure response and no payloads: its candidate and
        // persisted grants are merged into the journal, the grant lists are emptied, and the
        // terminal record and journal are committed together before draining.
        String previousJson = persistence.readTxn();
        String previousReleaseJson = persistence.readReleaseJournal();
        Txn current = fromJson(previousJson);
        if (!isOwnedBy(current, expectedTxnId, expectedOwnerToken, expectedOwnerProcessToken, expectedOwnerAttempt) ||
                current.phase != PHASE_ADMITTING ||
                isEmpty(terminalResponse)) {
            return false;
        }
        ArrayList<String> candidates = releaseUrisFromJournal(persistence.readReleaseJournal());
        addDistinctUris(candidates, current.grantCandidateUriStrings);
        addDistinctUris(candidates, current.persistedGrantUriStrings);
        // Emptying the grant lists matters because drainReleaseJournal keeps any URI still listed
        // by the stored transaction; once they are gone the drain below can release them.
        current.grantCandidateUriStrings.clear();
        current.persistedGrantUriStrings.clear();
        current.phase = PHASE_TERMINAL;
        current.terminalResponse = terminalResponse;
        current.terminalSuccess = false;
        current.terminalPayloadJsonStrings.clear();
        current.terminalCursor = 0;
        clearTerminalReservation(current);
        current.compressionAttemptPaths.clear();
        current.terminalUsedPaths.clear();
        current.updatedAt = System.currentTimeMillis();

        // With no URIs the journal key is removed instead of storing an empty list.
        String releaseJson = candidates.isEmpty() ? null : releaseJournalToJson(candidates);
        if (!commitTxnAndReleaseJournalWithRollback(
                persistence,
                previousJson,
                previousReleaseJson,
                toJson(current),
                releaseJson
        )) {
            return false;
        }
        // The drain result is ignored: URIs it could not release stay in the journal for a later
        // drain, and the terminal state is already stored.
        drainReleaseJournal(persistence, grantReleaser);
        return true;
    }

    @Nullable
    public static synchronized Txn reserve(
            @NonNull Persistence persistence,
            @NonNull GrantReleaser grantReleaser,
            @NonNull List<String> sourceUriStrings,
            int maxWidth,
            int maxHeight,
            int expectQuality,
            long expectSize,
            boolean hasExpectSize,
            @NonNull String ownerToken,
            @NonNull String ownerProcessToken
    ) {
        // A new transaction starts only when none is stored and the journal drains completely; the
        // second read confirms no transaction appeared during the drain. Example: a URI whose
        // release throws stays journaled, the drain returns false, and reserve returns null.
        if (isEmpty(ownerToken) || isEmpty(ownerProcessToken) ||
                fromJson(persistence.readTxn()) != null ||
                !drainReleaseJournal(persistence, grantReleaser) ||
                fromJson(persistence.readTxn()) != null) {
            return null;
        }
        // No transaction is stored at this point, so an old destroyed-owner credential has nothing
        // left to guard.
        sDestroyedOwnerCredential = null;
        Txn txn = new Txn();
        txn.txnId = UUID.randomUUID().toString();
        txn.ownerToken = ownerToken;
        txn.ownerProcessToken = ownerProcessToken;
        txn.ownerAttempt = 1L;
        txn.phase = PHASE_ADMITTING;
        for (String uriString : sourceUriStrings) {
            txn.sourceUriStrings.add("");
            txn.localPaths.add("");
            if (isContentUriString(uriString) && !txn.grantCandidateUriStrings.contains(uriString)) {
                txn.grantCandidateUriStrings.add(uriString);
            }
        }
        txn.maxWidth = maxWidth;
        txn.maxHeight = maxHeight;
        txn.expectQuality = expectQuality;
        txn.expectSize = expectSize;
        txn.hasExpectSize = hasExpectSize;
        txn.updatedAt = System.currentTimeMillis();
        String previousJson = persistence.readTxn();
        String previousReleaseJson = persistence.readReleaseJournal();
        if (!commitTxnAndReleaseJournalWithRollback(
                persistence,
                previousJson,
                previousReleaseJson,
                toJson(txn),
                previousReleaseJson
        )) {
            return null;
        }
        // The read-back must show this owner and the admitting phase before the transaction is
        // returned.
        Txn commitedTxn = fromJson(persistence.readTxn());
        if (isOwnedBy(
                commitedTxn,
                txn.txnId,
                ownerToken,
                ownerProcessToken,
                txn.ownerAttempt
        ) && commitedTxn.phase == PHASE_ADMITTING) {
            return commitedTxn;
        }
        return null;
    }

    @Nullable
    public static synchronized Txn activate(
            @NonNull Persistence persistence,
            @Nullable String expectedTxnId,
            @Nullable String ownerToken,
            @Nullable String ownerProcessToken,
            long ownerAttempt,
            @NonNull GrantedSources grantedSources
    ) {
        String previousJson = persistence.readTxn();
        String previousReleaseJson = persistence.readReleaseJournal();
        Txn txn = fromJson(previousJson);
        // Needs the caller to own an admitting transaction and a granted list exactly as long as
        // the stored source list, so index i of the result still refers to the i-th picked source.
        if (!isOwnedBy(txn, expectedTxnId, ownerToken, ownerProcessToken, ownerAttempt) ||
                txn.phase != PHASE_ADMITTING ||
                grantedSources.recoverableUriStrings.size() != txn.sourceUriStrings.size()) {
            return null;
        }
        txn.sourceUriStrings.clear();
        txn.sourceUriStrings.addAll(grantedSources.recoverableUriStrings);
        txn.persistedGrantUriStrings.clear();
        txn.persistedGrantUriStrings.addAll(grantedSources.persistedGrantUriStrings);
        // Candidates are dropped once the real grants are recorded in persistedGrantUriStrings.
        txn.grantCandidateUriStrings.clear();
        txn.phase = PHASE_MATERIALIZING;
        txn.updatedAt = System.currentTimeMillis();
        if (!commitTxnAndReleaseJournalWithRollback(
                persistence,
                previousJson,
                previousReleaseJson,
                toJson(txn),
                previousReleaseJson
        )) {
            return null;
        }
        Txn commitedTxn = fromJson(persistence.readTxn());
        return isOwnedBy(commitedTxn, expectedTxnId, ownerToken, ownerProcessToken, ownerAttempt) &&
                commitedTxn.phase == PHASE_MATERIALIZING ? commitedTxn : null;
    }

    /**
     * Deep copy through JSON; it also applies fromJson's normalization and returns null if parsing
     * back fails.
     */
    @Nullable
    private static Txn copyTxn(@NonNull Txn txn) {
        return fromJson(toJson(txn));
    }

    /**
     * Incomplete identities, including an attempt of 0 or less, are never registered, since
     * matchesOwner could not match them anyway.
     */
    private static void registerDestroyedOwnerCredential(@NonNull Txn txn) {
        if (isEmpty(txn.txnId) || isEmpty(txn.ownerToken) ||
                isEmpty(txn.ownerProcessToken) || txn.ownerAttempt <= 0L) {
            return;
        }
        sDestroyedOwnerCredential = new DestroyedOwnerCredential(
                txn.txnId,
                txn.ownerToken,
                txn.ownerProcessToken,
                txn.ownerAttempt
        );
    }

    private static void clearDestroyedOwnerCredential(@NonNull Txn txn) {
        DestroyedOwnerCredential credential = matchingDestroyedOwnerCredential(txn);
        if (credential != null) {
            clearDestroyedOwnerCredential(credential);
        }
    }

    /**
     * Used when the stored transaction no longer matches, so the caller's own values are compared
     * instead.
     */
    private static void clearDestroyedOwnerCredential(@Nullable String expectedTxnId,
                                                      @Nullable String ownerToken,
                                                      @Nullable String ownerProcessToken,
                                                      long ownerAttempt) {
        DestroyedOwnerCredential credential = sDestroyedOwnerCredential;
        if (credential != null && credential.txnId.equals(expectedTxnId) &&
                credential.ownerToken.equals(ownerToken) &&
                credential.ownerProcessToken.equals(ownerProcessToken) &&
                credential.ownerAttempt == ownerAttempt) {
            clearDestroyedOwnerCredential(credential);
        }
    }

    private static void clearDestroyedOwnerCredential(@NonNull DestroyedOwnerCredential credential) {
        // Compared by reference so a different credential registered in between is not cleared.
        if (sDestroyedOwnerCredential == credential) {
            sDestroyedOwnerCredential = null;
        }
    }

    @Nullable
    private static DestroyedOwnerCredential matchingDestroyedOwnerCredential(@Nullable Txn txn) {
        DestroyedOwnerCredential credential = sDestroyedOwnerCredential;
        if (txn == null || credential == null || !credential.txnId.equals(txn.txnId) ||
                !credential.ownerToken.equals(txn.ownerToken) ||
                !credential.ownerProcessToken.equals(txn.ownerProcessToken) ||
                credential.ownerAttempt != txn.ownerAttempt) {
            return null;
        }
        return credential;
    }

    /**
     * Wraps Long.MAX_VALUE to 0, a value matchesOwner never accepts; claim refuses MAX_VALUE
     * before calling this.
     */
    private static long nextOwnerAttempt(long currentOwnerAttempt) {
        return currentOwnerAttempt == Long.MAX_VALUE ? 0L : currentOwnerAttempt + 1L;
    }

    @Nullable
    private static ReleaseJournal releaseJournalFromJson(@Nullable String json) {
        if (isEmpty(json)) {
            return null;
        }
        try {
            ReleaseJournal journal = GSON.fromJson(json, ReleaseJournal.class);
            if (journal == null) {
                return null;
            }
            if (journal.uriStrings == null) {
                journal.uriStrings = new ArrayList<>();
            }
            return journal;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    @NonNull
    private static String releaseJournalToJson(@NonNull List<String> uriStrings) {
        ReleaseJournal journal = new ReleaseJournal();
        journal.uriStrings.addAll(uriStrings);
        return GSON.toJson(journal);
    }

    @NonNull
    private static ArrayList<String> releaseUrisFromJournal(@Nullable String json) {
        ReleaseJournal journal = releaseJournalFromJson(json);
        ArrayList<String> result = new ArrayList<>();
        if (journal == null) {
            return result;
        }
        for (String uriString : journal.uriStrings) {
            if (!isEmpty(uriString) && !result.contains(uriString)) {
                result.add(uriString);
            }
        }
        return result;
    }

    /**
     * Deletes the stored transaction and records its grants in the journal in one commit, merging
     * the existing journal so no pending URI is lost. The drain afterwards no longer sees those
     * URIs as reserved because the transaction is gone; its result is ignored and leftovers wait
     * for the next drain. Example: journal [a] and grants [a, b] give journal [a, b].
     */
    private static boolean removeTxnWithReleaseJournal(
            @NonNull Persistence persistence,
            @NonNull GrantReleaser grantReleaser,
            @NonNull Txn current
    ) {
        String previousJson = persistence.readTxn();
        String previousReleaseJson = persistence.readReleaseJournal();
        ArrayList<String> candidates = releaseUrisFromJournal(previousReleaseJson);
        addDistinctUris(candidates, current.persistedGrantUriStrings);
        addDistinctUris(candidates, current.grantCandidateUriStrings);
        String releaseJson = candidates.isEmpty() ? null : releaseJournalToJson(candidates);
        if (!commitTxnAndReleaseJournalWithRollback(
                persistence,
                previousJson,
                previousReleaseJson,
                null,
                releaseJson
        )) {
            return false;
        }
        // The credential could only guard this transaction, which is now removed.
        clearDestroyedOwnerCredential(current);
        drainReleaseJournal(persistence, grantReleaser);
        return true;
    }

    private static void addDistinctUris(
            @NonNull List<String> destination,
            @Nullable List<String> source
    ) {
        if (source == null) {
            return;
        }
        for (String uriString : source) {
            if (!isNullOrEmpty(uriString) && !destination.contains(uriString)) {
                destination.add(uriString);
            }
        }
    }

    @NonNull
    private static GrantReleaser grantReleaser(@NonNull Context context) {
        // Skips release, counting the URI as done, when
        // PublishNoteCopyTxnStore.isGrantReferencedByLiveTxn or
        // StandardPhotoPicker.isGrantAvailable returns true for it; a RuntimeException from either
        // check reaches drainReleaseJournal, which keeps the URI.
        return uriString -> {
            if (PublishNoteCopyTxnStore.isGrantReferencedByLiveTxn(context, uriString)) {
                return;
            }
            if (StandardPhotoPicker.isGrantAvailable(context, uriString)) {
                return;
            }
            try {
                context.getContentResolver().releasePersistableUriPermission(
                        Uri.parse(uriString),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                );
            } catch (SecurityException | IllegalArgumentException | UnsupportedOperationException ignored) {
                // Either no persistable grant existed or the provider can no longer change it.
            }
        };
    }

    /**
     * Releases every journaled URI the stored transaction no longer lists and rewrites the journal
     * with what is left, returning true only when the journal ends empty and the write is
     * confirmed. It takes no lock itself; the Context entry points call it under the grant lock.
     * Example: journal [a, b, c], stored grants [b], releaser throws for c: a is released, [b, c]
     * is written, false is returned.
     */
    public static boolean drainReleaseJournal(
            @NonNull Persistence persistence,
            @NonNull GrantReleaser grantReleaser
    ) {
        String releaseJson = persistence.readReleaseJournal();
        if (isEmpty(releaseJson)) {
            return true;
        }
        Txn current = null;
        ReleaseJournal journal = releaseJournalFromJson(releaseJson);
        // An unparseable or empty journal is simply removed, and the result is that write's
        // outcome.
        if (journal == null || journal.uriStrings.isEmpty()) {
            return commitReleaseJournalWithRollback(persistence, releaseJson, null);
        }
        current = fromJson(persistence.readTxn());
        ArrayList<String> reserved = new ArrayList<>();
        if (current != null) {
            addDistinctUris(reserved, current.persistedGrantUriStrings);
            addDistinctUris(reserved, current.grantCandidateUriStrings);
        }
        ArrayList<String> remaining = new ArrayList<>();
        for (String uriString : journal.uriStrings) {
            if (isEmpty(uriString)) {
                continue;
            }
            // URIs the stored transaction still lists are kept, so a grant the live transaction
            // depends on is not released.
            if (reserved.contains(uriString)) {
                remaining.add(uriString);
                continue;
            }
            try {
                grantReleaser.release(uriString);
            } catch (RuntimeException ignored) {
                remaining.add(uriString);
            }
        }
        String remainingJson = remaining.isEmpty() ? null : releaseJournalToJson(remaining);
        boolean stored = commitReleaseJournalWithRollback(persistence, releaseJson, remainingJson);
        return remaining.isEmpty() && stored;
    }

    /**
     * Stores the final response from any non-terminal phase the caller owns: non-empty payloads in
     * order, used paths once each, cursor at 0, no reservation and no compression attempts. Grants
     * stay listed until the last slice is acknowledged.
     */
    public static synchronized boolean markTerminalIfOwned(
            @NonNull Persistence persistence,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @NonNull String terminalResponse,
            boolean success,
            @Nullable List<String> terminalPayloadJsonStrings,
            @Nullable List<String> usedPaths
    ) {
        Txn current = fromJson(persistence.readTxn());
        if (!canMarkTerminal(
                current,
                expectedTxnId,
                expectedOwnerToken,
                expectedOwnerProcessToken,
                expectedOwnerAttempt
        ) || isEmpty(terminalResponse)) {
            return false;
        }
        current.phase = PHASE_TERMINAL;
        current.terminalResponse = terminalResponse;
        current.terminalSuccess = success;
        current.terminalPayloadJsonStrings.clear();
        if (terminalPayloadJsonStrings != null) {
            for (String payloadJson : terminalPayloadJsonStrings) {
                if (!isEmpty(payloadJson)) {
                    current.terminalPayloadJsonStrings.add(payloadJson);
                }
            }
        }
        current.terminalCursor = 0;
        clearTerminalReservation(current);
        current.compressionAttemptPaths.clear();
        current.terminalUsedPaths.clear();
        if (usedPaths != null) {
            for (String path : usedPaths) {
                if (!isEmpty(path) && !current.terminalUsedPaths.contains(path)) {
                    current.terminalUsedPaths.add(path);
                }
            }
        }
        // Written through saveCommit, so only the transaction key changes.
        return saveCommit(persistence, current);
    }

    @Nullable
    public static synchronized Terminal reserveTerminalIfOwned(
            @NonNull Persistence persistence,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            boolean alreadySucceeded
    ) {
        // An outstanding reservation id blocks another reservation, so each position is handed out
        // once until it is acknowledged or released.
        Txn current = fromJson(persistence.readTxn());
        if (!isOwnedBy(
                current,
                expectedTxnId,
                expectedOwnerToken,
                expectedOwnerProcessToken,
                expectedOwnerAttempt
        ) || current.phase != PHASE_TERMINAL || isEmpty(current.terminalResponse) ||
                !isEmpty(current.terminalReservationId)) {
            return null;
        }
        int total = terminalDeliveryCount(current);
        // A cursor at or past the total means every slice was already acknowledged.
        if (current.terminalCursor < 0 || current.terminalCursor >= total) {
            return null;
        }
        Txn next = copyTxn(current);
        if (next == null) {
            return null;
        }
        // Example: 3 payloads and cursor 1 give start 1 and end 2, or end 3 when alreadySucceeded
        // is true; with no payloads the total is 1 and the slice runs from 0 to 1.
        int start = next.terminalCursor;
        // Either all remaining payloads or only the next one are reserved.
        int end = alreadySucceeded ? total : Math.min(total, start + 1);
        next.terminalReservationId = UUID.randomUUID().toString();
        next.terminalReservationOwnerToken = expectedOwnerToken;
        next.terminalReservationOwnerProcessToken = expectedOwnerProcessToken;
        next.terminalReservationOwnerAttempt = expectedOwnerAttempt;
        next.terminalReservationStart = start;
        next.terminalReservationEnd = end;
        // The reservation is committed before the slice is returned, so a second caller sees it
        // and gets null.
        if (!saveCommit(persistence, next)) {
            return null;
        }
        ArrayList<String> reserved = new ArrayList<>();
        // Without payloads subList(0, 1) would throw, so the returned list stays empty.
        if (!next.terminalPayloadJsonStrings.isEmpty()) {
            reserved.addAll(next.terminalPayloadJsonStrings.subList(start, end));
        }
        return new Terminal(
                next.terminalResponse,
                next.terminalSuccess,
                reserved,
                next.terminalReservationId,
                start,
                end,
                total
        );
    }

    /**
     * Drops a matching reservation without moving the cursor, so the same slice can be reserved
     * again.
     */
    public static synchronized boolean releaseTerminalReservationIfOwned(
            @NonNull Persistence persistence,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @Nullable String expectedReservationId
    ) {
        Txn current = fromJson(persistence.readTxn());
        if (!matchesTerminalReservation(
                current,
                expectedTxnId,
                expectedOwnerToken,
                expectedOwnerProcessToken,
                expectedOwnerAttempt,
                expectedReservationId
        )) {
            return false;
        }
        Txn next = copyTxn(current);
        if (next == null) {
            return false;
        }
        clearTerminalReservation(next);
        return saveCommit(persistence, next);
    }

    /**
     * Accepts a reservation only if it starts at the cursor and ends after it but not past the
     * total. Example: total 3 and a reservation from 1 to 2 move the cursor to 2; a reservation
     * from 2 to 3 then reaches the total and deletes the transaction, journaling its grants.
     */
    public static synchronized boolean ackTerminalIfOwned(
            @NonNull Persistence persistence,
            @NonNull GrantReleaser grantReleaser,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @Nullable String expectedReservationId
    ) {
        Txn current = fromJson(persistence.readTxn());
        if (!matchesTerminalReservation(
                current,
                expectedTxnId,
                expectedOwnerToken,
                expectedOwnerProcessToken,
                expectedOwnerAttempt,
                expectedReservationId
        )) {
            return false;
        }
        int total = terminalDeliveryCount(current);
        if (current.terminalReservationStart != current.terminalCursor ||
                current.terminalReservationEnd <= current.terminalCursor ||
                current.terminalReservationEnd > total) {
            return false;
        }
        if (current.terminalReservationEnd == total) {
            return removeTxnWithReleaseJournal(persistence, grantReleaser, current);
        }
        Txn next = copyTxn(current);
        if (next == null) {
            return false;
        }
        next.terminalCursor = current.terminalReservationEnd;
        clearTerminalReservation(next);
        return saveCommit(persistence, next);
    }

    /**
     * At least 1, so a response without payloads is still delivered once.
     */
    private static int terminalDeliveryCount(@NonNull Txn txn) {
        return txn.terminalPayloadJsonStrings.isEmpty() ? 1 : txn.terminalPayloadJsonStrings.size();
    }

    /**
     * Every expected value must be present and the attempt positive, so a transaction whose owner
     * tokens were cleared matches no caller.
     */
    private static boolean matchesOwner(
            @Nullable Txn current,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt
    ) {
        return current != null &&
                !isEmpty(expectedTxnId) &&
                !isEmpty(expectedOwnerToken) &&
                !isEmpty(expectedOwnerProcessToken) &&
                expectedOwnerAttempt > 0L &&
                expectedTxnId.equals(current.txnId) &&
                expectedOwnerToken.equals(current.ownerToken) &&
                expectedOwnerProcessToken.equals(current.ownerProcessToken) &&
                expectedOwnerAttempt == current.ownerAttempt;
    }

    /**
     * The reservation must also carry the caller's identity, so a slice reserved under one owner
     * cannot be acknowledged or released by another.
     */
    private static boolean matchesTerminalReservation(
            @Nullable Txn current,
            @Nullable String expectedTxnId,
            @Nullable String expectedOwnerToken,
            @Nullable String expectedOwnerProcessToken,
            long expectedOwnerAttempt,
            @Nullable String expectedReservationId
    ) {
        return isOwnedBy(
                current,
                expectedTxnId,
                expectedOwnerToken,
                expectedOwnerProcessToken,
                expectedOwnerAttempt
        ) && current.phase == PHASE_TERMINAL &&
                !isEmpty(expectedReservationId) &&
                expectedReservationId.equals(current.terminalReservationId) &&
                expectedOwnerToken.equals(current.terminalReservationOwnerToken) &&
                expectedOwnerProcessToken.equals(current.terminalReservationOwnerProcessToken) &&
                expectedOwnerAttempt == current.terminalReservationOwnerAttempt;
    }

    private static void clearTerminalReservation(@NonNull Txn txn) {
        txn.terminalReservationId = null;
        txn.terminalReservationOwnerToken = null;
        txn.terminalReservationOwnerProcessToken = null;
        txn.terminalReservationOwnerAttempt = 0L;
        txn.terminalReservationStart = 0;
        txn.terminalReservationEnd = 0;
    }

    /**
     * claim refuses stored phases outside the four known codes.
     */
    private static boolean isKnownPhase(int phase) {
        return phase == PHASE_ADMITTING || phase == PHASE_MATERIALIZING ||
                phase == PHASE_COMPRESSING || phase == PHASE_TERMINAL;
    }

    private static boolean equalsNullable(@Nullable String a, @Nullable String b) {
        return a == null ? b == null : a.equals(b);
    }

    private static boolean isEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Maps null to unknown, replaces each character outside letters, digits, underscore and hyphen
     * with an underscore, maps an empty result to unknown, and keeps at most 48 characters; a
     * 36-character UUID passes unchanged.
     */
    @NonNull
    private static String safeFileToken(@Nullable String value) {
        String source = value == null ? "unknown" : value;
        String safe = source.replaceAll("[^A-Za-z0-9_-]", "_");
        if (safe.isEmpty()) {
            return "unknown";
        }
        return safe.length() <= 48 ? safe : safe.substring(0, 48);
    }
}
