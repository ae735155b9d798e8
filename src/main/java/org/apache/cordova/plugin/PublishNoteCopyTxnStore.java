/*
 * Keeps one photo-import transaction for the note publisher, plus a separately stored result
 * waiting to be delivered to H5 and a reservation for it, all in one private SharedPreferences
 * file. Each transaction has an owner identity made of an owner token, a process token and an
 * attempt number. Most changes first check that identity against the stored copy. claim hands the
 * transaction to a new identity and raises the attempt. Methods that take or release persisted URI
 * read grants lock ImagePickerTxnStore.grantLifecycleLock() before the class monitor. Pending
 * results follow the order persist or reserve, then ack or release, with reservation ids tracked
 * in memory per process.
 */
package org.apache.cordova.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.zentaFen.feature.circle.publisher.PublisherInfo;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.calneno.common.util.GsonUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * 发布笔记图片导入事务存储。
 * <p>
 * 事务、待补发给 H5 的结果及其预留记录都保存在同一个 SharedPreferences 中。
 */
public final class PublishNoteCopyTxnStore {

    /**
     * Serializes Txn and PendingReservation; PublisherInfo goes through GsonUtils instead, in
     * parsePublisherInfo and beginIfAbsent.
     */
    private static final Gson GSON = new Gson();
    /**
     * The transaction and the three pending keys share this file, so a single editor commit can
     * change both together, as rollbackToPendingErrorIfOwned and ackPendingH5Result do.
     */
    private static final String PREFS = "input_plugin_publish_note_copy_txn";
    private static final String KEY_TXN = "txn_json";
    private static final String KEY_PENDING_ERROR = "pending_h5_error";
    private static final String KEY_PENDING_SUCCESS = "pending_h5_success";
    private static final String KEY_PENDING_RESERVATION = "pending_h5_reservation";
    /**
     * Source tags are written into a PendingReservation. ackPendingH5Result uses them to decide
     * which key to delete: a pending key for the plain sources, or the whole transaction for the
     * legacy ones.
     */
    private static final String PENDING_SOURCE_ERROR = "error";
    private static final String PENDING_SOURCE_LEGACY_ERROR = "legacy_error";
    private static final String PENDING_SOURCE_LEGACY_SUCCESS = "legacy_success";
    private static final String PENDING_SOURCE_SUCCESS = "success";
    /**
     * Generated once when the class is initialized, so it differs after the process restarts. A
     * reservation persisted by an earlier process then never passes the PROCESS_TOKEN checks.
     */
    private static final String PROCESS_TOKEN = UUID.randomUUID().toString();

    /**
     * Ids of reservations handed out by this process and not yet acked, released or deactivated.
     * It is lost on restart. Every access happens inside a method holding the class monitor.
     */
    private static final java.util.HashSet<String> ACTIVE_PENDING_RESERVATIONS = new java.util.HashSet<>();
    /**
     * A single slot holding the identity of an owner whose invalidation could not be committed.
     * While it matches the stored transaction, isOwnedBy rejects that owner, and claim lets a
     * same-process successor take over. It is volatile because isOwnedBy reads it from callers
     * that may not hold the class monitor.
     */
    private static volatile DestroyedOwnerCredential sDestroyedOwnerCredential;

    /** 阶段：复制/导入图片中 */
    public static final int PHASE_COPYING = 1;
    /** 阶段：正在打开编辑器 */
    public static final int PHASE_OPENING_PUBLISHER = 2;

    /**
     * 事务快照（登记事务时为 {@link #PHASE_COPYING}，移交编辑器前为 {@link #PHASE_OPENING_PUBLISHER}）
     */
    public static final class Txn {
        /**
         * 事务 ID
         */
        public String txnId;
        /**
         * 当前临时会话目录
         */
        public String sessionId;
        /**
         * 独占当前事务的 owner
         */
        public String ownerToken;
        /**
         * 当前 owner 所属进程
         */
        public String ownerProcessToken;
        /**
         * 当前 owner 的 claim attempt
         */
        public long ownerAttempt;
        /**
         * 进度语义：{@link #PHASE_COPYING} / {@link #PHASE_OPENING_PUBLISHER}
         */
        public int phase = PHASE_COPYING;
        /**
         * 已保存到进度的 URI
         */
        public ArrayList<String> uriStrings = new ArrayList<>();
        /**
         * 已复制到私有临时目录的文件路径
         */
        public ArrayList<String> completedPaths = new ArrayList<>();
        /**
         * 已成功持久化读取授权的复制源 URI
         */
        public ArrayList<String> persistedGrantUriStrings = new ArrayList<>();
        /**
         * 发布界面状态的 JSON 快照
         */
        public String publisherInfoJson;
        /**
         * 最近一次写入事务的 Unix 毫秒时间戳
         */
        public long updatedAt;
        /**
         * 旧版存储在事务内、待补发给 H5 的成功结果
         */
        public String pendingH5Success;
        /**
         * 与 {@link #pendingH5Success} 对应的出错结果
         */
        public String pendingH5Error;

        /**
         * Gson uses this no-arg constructor, so a JSON object without phase or list fields starts
         * at PHASE_COPYING with empty lists. fromJson still replaces explicit JSON nulls.
         */
        public Txn() {}
    }

    /**
     * Result of reserving a pending H5 value. NONE means nothing is pending. RETRY_REQUIRED means
     * an active reservation from this process exists, the payload was empty, or the write failed.
     * SUCCESS and ERROR carry the value and the reservation id that must later go to
     * ackPendingH5Result or releasePendingH5ResultReservation.
     */
    public static final class PendingH5Result {
        public enum Status {
            NONE,
            SUCCESS,
            ERROR,
            RETRY_REQUIRED
        }

        public final Status status;
        @Nullable
        public final String value;
        @Nullable
        public final String reservationId;

        @NonNull
        public static PendingH5Result none() {
            return new PendingH5Result(Status.NONE, null, null);
        }

        @NonNull
        public static PendingH5Result retryRequired() {
            return new PendingH5Result(Status.RETRY_REQUIRED, null, null);
        }

        @NonNull
        public static PendingH5Result success(@NonNull String value, @NonNull String reservationId) {
            return new PendingH5Result(Status.SUCCESS, value, reservationId);
        }

        @NonNull
        public static PendingH5Result error(@NonNull String value, @NonNull String reservationId) {
            return new PendingH5Result(Status.ERROR, value, reservationId);
        }

        /**
         * Only the factories call this, so value and reservationId are non-null exactly for
         * SUCCESS and ERROR.
         */
        private PendingH5Result(@NonNull Status status, @Nullable String value, @Nullable String reservationId) {
            this.status = status;
            this.value = value;
            this.reservationId = reservationId;
        }
    }

    /**
     * Storage of the transaction JSON used by claim and invalidateOwner. commitTxn must report
     * whether the write landed; restoreTxn is a best-effort rollback with no result.
     */
    public interface OwnerPersistence {
        @Nullable
        String readTxn();

        boolean commitTxn(@Nullable String txnJson);

        void restoreTxn(@Nullable String txnJson);
    }

    /**
     * Storage for the three pending values. They are always written together, so the reservation
     * can never be persisted apart from the payload values read alongside it.
     */
    public interface PendingPersistence {
        @Nullable
        String readPendingError();

        @Nullable
        String readPendingSuccess();

        @Nullable
        String readPendingReservation();

        boolean commitPending(@Nullable String pendingError, @Nullable String pendingSuccess,
                              @Nullable String pendingReservation);

        void restorePending(@Nullable String pendingError, @Nullable String pendingSuccess,
                            @Nullable String pendingReservation);
    }

    public static final class SharedPreferencesOwnerPersistence implements OwnerPersistence {
        private final SharedPreferences prefs;

        public SharedPreferencesOwnerPersistence(@NonNull SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Nullable
        @Override
        public String readTxn() {
            return prefs.getString(KEY_TXN, null);
        }

        /**
         * A null or empty JSON removes the key. commit() is synchronous, and its boolean decides
         * whether callers roll back.
         */
        @Override
        public boolean commitTxn(@Nullable String txnJson) {
            SharedPreferences.Editor editor = prefs.edit();
            if (isNullOrEmpty(txnJson)) {
                editor.remove(KEY_TXN);
            } else {
                editor.putString(KEY_TXN, txnJson);
            }
            return editor.commit();
        }

        /**
         * Uses apply(), which is asynchronous and returns nothing, because this is only a rollback
         * after a failed commit.
         */
        @Override
        public void restoreTxn(@Nullable String txnJson) {
            SharedPreferences.Editor editor = prefs.edit();
            if (isNullOrEmpty(txnJson)) {
                editor.remove(KEY_TXN);
            } else {
                editor.putString(KEY_TXN, txnJson);
            }
            editor.apply();
        }
    }

    public static final class SharedPreferencesPendingPersistence implements PendingPersistence {
        private final SharedPreferences prefs;

        public SharedPreferencesPendingPersistence(@NonNull SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Nullable
        @Override
        public String readPendingError() {
            return prefs.getString(KEY_PENDING_ERROR, null);
        }

        @Nullable
        @Override
        public String readPendingSuccess() {
            return prefs.getString(KEY_PENDING_SUCCESS, null);
        }

        @Nullable
        @Override
        public String readPendingReservation() {
            return prefs.getString(KEY_PENDING_RESERVATION, null);
        }

        @Override
        public boolean commitPending(@Nullable String pendingError,
                                     @Nullable String pendingSuccess,
                                     @Nullable String pendingReservation) {
            return writePending(pendingError, pendingSuccess, pendingReservation, true);
        }

        @Override
        public void restorePending(@Nullable String pendingError,
                                   @Nullable String pendingSuccess,
                                   @Nullable String pendingReservation) {
            writePending(pendingError, pendingSuccess, pendingReservation, false);
        }

        /**
         * All three keys go into one editor so they change together. commit selects a synchronous
         * commit with a result; otherwise apply is used and true is returned without knowing the
         * outcome.
         */
        private boolean writePending(@Nullable String pendingError,
                                     @Nullable String pendingSuccess,
                                     @Nullable String pendingReservation,
                                     boolean commit) {
            SharedPreferences.Editor editor = prefs.edit();
            putOrRemove(editor, KEY_PENDING_ERROR, pendingError);
            putOrRemove(editor, KEY_PENDING_SUCCESS, pendingSuccess);
            putOrRemove(editor, KEY_PENDING_RESERVATION, pendingReservation);
            if (commit) {
                return editor.commit();
            }
            editor.apply();
            return true;
        }

        /**
         * Empty strings are removed rather than stored, so an empty value reads back as null.
         */
        private static void putOrRemove(@NonNull SharedPreferences.Editor editor,
                                        @NonNull String key,
                                        @Nullable String value) {
            if (isNullOrEmpty(value)) {
                editor.remove(key);
            } else {
                editor.putString(key, value);
            }
        }
    }

    /**
     * Identity of one owner, compared field by field against a stored Txn. Fields are
     * package-private and are read only inside this class.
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
     * Only static members are used; no instance is ever created.
     */
    private PublishNoteCopyTxnStore() {}

    private static boolean isNullOrEmpty(@Nullable String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Uses the application context so the same file is opened whatever Context the caller passes.
     */
    @NonNull
    private static SharedPreferences prefs(@NonNull Context c) {
        return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    @NonNull
    public static String currentProcessToken() {
        return PROCESS_TOKEN;
    }

    /**
     * Starts at 1, and wraps to 0 instead of overflowing. Examples: 0 gives max(1, 1) = 1, 5 gives
     * 6, -3 gives max(1, -2) = 1, Long.MAX_VALUE gives 0. claim treats 0 as a failure.
     */
    public static long nextOwnerAttempt(long ownerAttempt) {
        if (ownerAttempt == Long.MAX_VALUE) {
            return 0L;
        }
        return Math.max(1L, ownerAttempt + 1L);
    }

    /**
     * 尚无事务时登记新事务：生成 txnId、importSessionId、ownedImportPaths，并以 {@link #PHASE_COPYING} 写入。
     * 写入失败时释放本次取得的持久读取授权。
     */
    @Nullable
    public static Txn beginIfAbsent(@NonNull Context c, @NonNull PublisherInfo publisherSeed,
                                    @NonNull List<Uri> inputUris,
                                    @NonNull String ownerToken,
                                    @NonNull String ownerProcessToken) {
        // Lock order is the grant lock first, then the class monitor. Every method here that takes
        // both keeps this order.
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            synchronized (PublishNoteCopyTxnStore.class) {
                // A stored value that fails to parse also loads as null. It then counts as absent
                // and gets overwritten.
                Txn existing = loadUnlocked(c);
                if (!canBegin(existing)) {
                    return null;
                }
                // Tokens are checked before any grant is taken, so a rejected call never takes
                // persistable permissions.
                if (isNullOrEmpty(ownerToken) || isNullOrEmpty(ownerProcessToken)) {
                    return null;
                }
                // recoverableUriStrings has one entry per input URI, in order, with an empty
                // string for a URI that cannot be recovered later. persistedGrantUriStrings lists
                // only the grants actually taken.
                GrantedSources sources = takePersistableReadPermissionsLocked(c, inputUris);
                try {
                    Txn t = new Txn();
                    t.txnId = UUID.randomUUID().toString();
                    t.ownerToken = ownerToken;
                    t.ownerProcessToken = ownerProcessToken;
                    // The first owner's attempt is 1, because matchesOwner rejects attempts of 0
                    // or less.
                    t.ownerAttempt = 1L;
                    // importSessionId / ownedImportPaths 在此分配并写回 publisherSeed
                    publisherSeed.importSessionId = PickedMediaFileStore.randomId();
                    publisherSeed.ownedImportPaths = new java.util.HashSet<>();
                    t.sessionId = publisherSeed.importSessionId;
                    t.uriStrings.addAll(sources.recoverableUriStrings);
                    t.persistedGrantUriStrings.addAll(sources.persistedGrantUriStrings);
                    t.completedPaths = new ArrayList<>();
                    // Serialized after the session fields are set, so acceptPublisherHandoff gets
                    // back a PublisherInfo carrying this session id and an empty ownedImportPaths
                    // set.
                    t.publisherInfoJson = GsonUtils.toJson(publisherSeed);
                    t.phase = PHASE_COPYING;
                    t.updatedAt = System.currentTimeMillis();
                    // On success, any credential left in the slot belonged to an earlier
                    // transaction and is dropped.
                    if (saveCommit(c, t)) {
                        clearDestroyedOwnerCredential();
                        return t;
                    }
                    // A failed commit restores whatever was loaded (removing the key when it was
                    // null), then falls through to release the grants taken above and return null.
                    restoreTxnSnapshot(c, existing);
                } catch (Throwable err) {
                    releasePersistableReadPermissionsLocked(c, sources);
                    throw err;
                }
                releasePersistableReadPermissionsLocked(c, sources);
                return null;
            }
        }
    }

    /**
     * Same as the persistence-based claim, run against this store's SharedPreferences.
     */
    @Nullable
    public static synchronized Txn claim(@NonNull Context c,
                                         @NonNull String txnId,
                                         int phase,
                                         @Nullable String ownerToken,
                                         @Nullable String ownerProcessToken,
                                         long ownerAttempt,
                                         @NonNull String nextOwnerToken,
                                         @NonNull String nextOwnerProcessToken) {
        return claim(ownerPersistence(c), txnId, phase, ownerToken, ownerProcessToken, ownerAttempt,
                nextOwnerToken, nextOwnerProcessToken);
    }

    public static boolean stillOwnedBy(@NonNull Context c,
                                       @Nullable String txnId,
                                       @Nullable String ownerToken,
                                       @Nullable String ownerProcessToken,
                                       long ownerAttempt) {
        // Malformed identities are rejected before any read. Only the class monitor is taken,
        // because no grant is touched.
        if (isNullOrEmpty(txnId) || isNullOrEmpty(ownerToken) || isNullOrEmpty(ownerProcessToken)
                || ownerAttempt <= 0L) {
            return false;
        }
        synchronized (PublishNoteCopyTxnStore.class) {
            return isOwnedBy(loadUnlocked(c), txnId, ownerToken, ownerProcessToken, ownerAttempt);
        }
    }

    /**
     * Replaces the whole stored transaction with the caller's checkpoint. This happens only when
     * both the stored copy and the checkpoint carry the given owner identity and that owner is not
     * registered as destroyed.
     */
    public static synchronized boolean checkpointIfOwned(@NonNull Context c,
                                                         @Nullable String txnId,
                                                         @Nullable String ownerToken,
                                                         @Nullable String ownerProcessToken,
                                                         long ownerAttempt,
                                                         @NonNull Txn checkpoint) {
        Txn existing = loadUnlocked(c);
        Txn checkpointSnapshot = ownedCheckpointSnapshot(existing, txnId, ownerToken, ownerProcessToken, ownerAttempt, checkpoint);
        if (checkpointSnapshot == null) {
            return false;
        }
        // saveCommit stamps updatedAt on the caller's checkpoint object. On failure, the earlier
        // stored copy is restored through apply.
        if (!saveCommit(c, checkpointSnapshot)) {
            restoreTxnSnapshot(c, existing);
            return false;
        }
        return true;
    }

    public static synchronized boolean invalidateOwner(@NonNull Context c,
                                                       @Nullable String txnId,
                                                       @Nullable String ownerToken,
                                                       @Nullable String ownerProcessToken,
                                                       long ownerAttempt) {
        return invalidateOwner(ownerPersistence(c), txnId, ownerToken, ownerProcessToken, ownerAttempt);
    }

    /**
     * 仅当存储中的事务仍由指定 owner 持有时删除事务并释放其持久读取授权。
     */
    public static boolean clearIfOwned(@NonNull Context c,
                                       @Nullable String txnId,
                                       @Nullable String ownerToken,
                                       @Nullable String ownerProcessToken,
                                       long ownerAttempt) {
        // The key is removed before the grants are released. The release skips URIs still
        // referenced by the stored transaction, so releasing first would find this transaction's
        // own URIs and revoke none of them. A failed commit leaves the grants untouched.
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            synchronized (PublishNoteCopyTxnStore.class) {
                Txn existing = loadUnlocked(c);
                if (!isOwnedBy(existing, txnId, ownerToken, ownerProcessToken, ownerAttempt)) {
                    return false;
                }
                SharedPreferences prefs = prefs(c);
                if (!prefs.edit().remove(KEY_TXN).commit()) {
                    restoreTxnSnapshot(c, existing);
                    return false;
                }
                clearDestroyedOwnerCredential(existing);
                releasePersistableReadPermissionsLocked(c, existing);
                return true;
            }
        }
    }

    /**
     * Unlike clearIfOwned, this matches null tokens exactly and ignores the destroyed-owner slot.
     * It can therefore clear a transaction whose owner was removed by invalidateOwner. Because
     * fromJson turns empty tokens into null, passing "" never matches.
     */
    public static boolean clearIfSnapshotMatches(@NonNull Context c,
                                                 @Nullable String txnId,
                                                 int phase,
                                                 @Nullable String ownerToken,
                                                 @Nullable String ownerProcessToken,
                                                 long ownerAttempt) {
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            synchronized (PublishNoteCopyTxnStore.class) {
                Txn snapshot = loadUnlocked(c);
                if (!matchesSnapshot(snapshot, txnId, phase, ownerToken, ownerProcessToken, ownerAttempt)) {
                    return false;
                }
                SharedPreferences prefs = prefs(c);
                if (!prefs.edit().remove(KEY_TXN).commit()) {
                    restoreTxnSnapshot(c, snapshot);
                    return false;
                }
                clearDestroyedOwnerCredential(snapshot);
                releasePersistableReadPermissionsLocked(c, snapshot);
                return true;
            }
        }
    }

    /**
     * Removes the owner tokens from the stored transaction but keeps the attempt and phase. A
     * later claim passing null expected tokens and the same attempt can then take it over.
     */
    public static synchronized boolean invalidateOwner(@NonNull OwnerPersistence persistence,
                                                       @Nullable String txnId,
                                                       @Nullable String ownerToken,
                                                       @Nullable String ownerProcessToken,
                                                       long ownerAttempt) {
        Txn existing = fromJson(persistence.readTxn());
        // When the stored transaction no longer has this owner, whether it is gone or claimed by
        // someone else, there is nothing to invalidate. Only a matching credential is cleared, and
        // the call still reports success.
        if (!matchesOwner(existing, txnId, ownerToken, ownerProcessToken, ownerAttempt)) {
            clearDestroyedOwnerCredential(txnId, ownerToken, ownerProcessToken, ownerAttempt);
            return true;
        }
        // The copy is made through a JSON round trip, so existing stays unchanged as the rollback
        // snapshot.
        Txn ownerCleared = fromJson(toJson(existing));
        if (ownerCleared == null) {
            // If the copy cannot be made, the owner is still cut off within this process by
            // registering it as destroyed, which makes isOwnedBy reject it.
            registerDestroyedOwnerCredential(existing);
            return false;
        }
        ownerCleared.ownerToken = null;
        ownerCleared.ownerProcessToken = null;
        // If the commit fails, the stored copy still names this owner. Registering the credential
        // keeps isOwnedBy false for it and lets a same-process claim take over.
        if (!commitOwnerTxn(persistence, ownerCleared)) {
            restoreOwnerTxnSnapshot(persistence, existing);
            registerDestroyedOwnerCredential(existing);
            return false;
        }
        clearDestroyedOwnerCredential(existing);
        return true;
    }

    /**
     * 释放事务中持久化的复制源读取授权。
     * 两类 store 中任一事务或选图器仍引用该 URI 时跳过撤销。
     */
    public static void releasePersistableReadPermissions(@NonNull Context c, @Nullable Txn txn) {
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            releasePersistableReadPermissionsLocked(c, txn);
        }
    }

    public static void releasePersistableReadPermissions(@NonNull Context c, @Nullable GrantedSources sources) {
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            releasePersistableReadPermissionsLocked(c, sources);
        }
    }

    /**
     * Each distinct URI is revoked once. A URI is skipped when this store's stored transaction
     * references it, or when ImagePickerTxnStore.isGrantReferencedByLiveTxn or
     * StandardPhotoPicker.isGrantAvailable returns true for it.
     */
    private static void releasePersistableReadPermissionsLocked(@NonNull Context c, @Nullable Txn txn) {
        if (txn == null || txn.persistedGrantUriStrings == null) {
            return;
        }
        HashSet<String> seen = new HashSet<>();
        // Iterates over a copy because the list is cleared after the loop.
        for (String raw : new ArrayList<>(txn.persistedGrantUriStrings)) {
            if (isNullOrEmpty(raw) || !seen.add(raw)) {
                continue;
            }
            if (isGrantReferencedByLiveTxn(c, raw)
                    || ImagePickerTxnStore.isGrantReferencedByLiveTxn(c, raw)
                    || StandardPhotoPicker.isGrantAvailable(c, raw)) {
                continue;
            }
            // Revocation errors are swallowed per URI, so one failure does not stop the remaining
            // URIs from being released.
            try {
                c.getContentResolver().releasePersistableUriPermission(Uri.parse(raw),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException | IllegalArgumentException | UnsupportedOperationException ignored) {
                // 无法撤销的授权直接忽略
            }
        }
        // Cleared even for URIs skipped above, so this Txn object no longer lists any grant. A
        // second release on the same object does nothing.
        txn.persistedGrantUriStrings.clear();
    }

    /**
     * Wraps the grant list in a temporary Txn to reuse the same release rules, then empties the
     * sources list so releasing it twice has no effect.
     */
    private static void releasePersistableReadPermissionsLocked(@NonNull Context c,
                                                                @Nullable GrantedSources sources) {
        if (sources == null) {
            return;
        }
        Txn txn = new Txn();
        txn.persistedGrantUriStrings.addAll(sources.persistedGrantUriStrings);
        releasePersistableReadPermissionsLocked(c, txn);
        sources.persistedGrantUriStrings.clear();
    }

    /**
     * Reads the stored transaction without taking the class monitor. A URI counts as referenced
     * when it appears in either the persisted grant list or the recorded input list.
     */
    public static boolean isGrantReferencedByLiveTxn(@NonNull Context c, @Nullable String rawUri) {
        if (isNullOrEmpty(rawUri)) {
            return false;
        }
        Txn txn = loadUnlocked(c);
        return txn != null
                && ((txn.persistedGrantUriStrings != null && txn.persistedGrantUriStrings.contains(rawUri))
                || (txn.uriStrings != null && txn.uriStrings.contains(rawUri)));
    }

    @NonNull
    public static GrantedSources takePersistableReadPermissions(@NonNull Context c, @NonNull List<Uri> uris) {
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            return takePersistableReadPermissionsLocked(c, uris);
        }
    }

    /**
     * Keeps the output aligned with the input. A null URI becomes an empty entry. A non-content
     * URI is kept as-is without a grant. A repeated content URI reuses the outcome of its first
     * occurrence. Example: [A, A, file:B] where A's grant succeeds gives recoverable [A, A,
     * file:B] and persisted [A]. If A's grant fails, it gives ["", "", file:B] and persisted [].
     */
    @NonNull
    private static GrantedSources takePersistableReadPermissionsLocked(@NonNull Context c, @NonNull List<Uri> uris) {
        final GrantedSources result = new GrantedSources();
        HashSet<String> seenReadableUris = new HashSet<>();
        for (Uri source : uris) {
            if (source == null) {
                result.recoverableUriStrings.add("");
                continue;
            }
            final String sourceUri = source.toString();
            if (!"content".equalsIgnoreCase(source.getScheme())) {
                result.recoverableUriStrings.add(sourceUri);
                continue;
            }
            // seenReadableUris ensures takePersistableUriPermission is called at most once per
            // distinct content URI.
            if (!seenReadableUris.add(sourceUri)) {
                result.recoverableUriStrings.add(result.persistedGrantUriStrings.contains(sourceUri)
                        ? sourceUri : "");
                continue;
            }
            try {
                c.getContentResolver().takePersistableUriPermission(source, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                result.recoverableUriStrings.add(sourceUri);
                if (!result.persistedGrantUriStrings.contains(sourceUri)) {
                    result.persistedGrantUriStrings.add(sourceUri);
                }
            } catch (SecurityException | IllegalArgumentException | UnsupportedOperationException exception) {
                // 无法持久化授权的来源不阻断当前会话，记为不可恢复的空条目
                result.recoverableUriStrings.add("");
            }
        }
        return result;
    }

    /**
     * Both lists are package-private and final. recoverableUriStrings matches the input list
     * position for position; persistedGrantUriStrings holds only grants that must later be
     * released.
     */
    public static final class GrantedSources {
        final ArrayList<String> recoverableUriStrings = new ArrayList<>();
        final ArrayList<String> persistedGrantUriStrings = new ArrayList<>();
    }

    @NonNull
    public static String toJson(@NonNull Txn txn) {
        return GSON.toJson(txn);
    }

    /**
     * Normalizes the parsed object: null lists become empty, and empty pending or owner strings
     * become null. Later equals and sameNullable checks therefore see one form of missing value.
     * Parse errors return null instead of throwing.
     */
    @Nullable
    public static Txn fromJson(@NonNull String json) {
        try {
            // Gson yields null for a null or empty string, which is how a missing key from
            // OwnerPersistence.readTxn ends up as a null Txn.
            Txn txn = GSON.fromJson(json, Txn.class);
            if (txn == null) {
                return null;
            }
            if (txn.uriStrings == null) {
                txn.uriStrings = new ArrayList<>();
            }
            if (txn.completedPaths == null) {
                txn.completedPaths = new ArrayList<>();
            }
            if (txn.persistedGrantUriStrings == null) {
                txn.persistedGrantUriStrings = new ArrayList<>();
            }
            if (isNullOrEmpty(txn.pendingH5Error)) {
                txn.pendingH5Error = null;
            }
            if (isNullOrEmpty(txn.pendingH5Success)) {
                txn.pendingH5Success = null;
            }
            if (isNullOrEmpty(txn.ownerToken)) {
                txn.ownerToken = null;
            }
            if (isNullOrEmpty(txn.ownerProcessToken)) {
                txn.ownerProcessToken = null;
            }
            return txn;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    @Nullable
    public static Txn load(@NonNull Context c) {
        synchronized (PublishNoteCopyTxnStore.class) {
            return loadUnlocked(c);
        }
    }

    /**
     * A new transaction may start only when none is stored. This includes an owner-less one, which
     * must be cleared or claimed first.
     */
    public static boolean canBegin(@Nullable Txn current) {
        return current == null;
    }

    public static boolean canClaimSnapshot(@Nullable Txn current,
                                           @Nullable String txnId,
                                           int phase,
                                           @Nullable String expectedOwnerToken,
                                           @Nullable String expectedOwnerProcessToken,
                                           long expectedOwnerAttempt) {
        // Empty expected tokens mean the stored transaction must have no owner, which is the state
        // invalidateOwner leaves. Example: after owner attempt 3 is invalidated, expecting null
        // tokens with attempt 3 and the same phase passes. Unlike isOwnedBy, this check ignores
        // the destroyed-owner slot.
        return current != null
                && !isNullOrEmpty(txnId)
                && txnId.equals(current.txnId)
                && current.phase == phase
                && current.ownerAttempt == expectedOwnerAttempt
                && (current.phase == PHASE_COPYING || current.phase == PHASE_OPENING_PUBLISHER)
                && (isNullOrEmpty(expectedOwnerToken)
                ? isNullOrEmpty(current.ownerToken) : expectedOwnerToken.equals(current.ownerToken))
                && (isNullOrEmpty(expectedOwnerProcessToken)
                ? isNullOrEmpty(current.ownerProcessToken) : expectedOwnerProcessToken.equals(current.ownerProcessToken));
    }

    public static boolean canAcceptPublisherHandoff(@Nullable Txn current,
                                                    @Nullable String txnId,
                                                    @Nullable String ownerToken,
                                                    @Nullable String ownerProcessToken,
                                                    long ownerAttempt) {
        // isOwnedBy returning true guarantees current is non-null before its phase is read.
        return isOwnedBy(current, txnId, ownerToken, ownerProcessToken, ownerAttempt)
                && current.phase == PHASE_OPENING_PUBLISHER;
    }

    /**
     * The GsonUtils parse may throw; acceptPublisherHandoff catches RuntimeException around this
     * call. A null ownedImportPaths is replaced so callers can add to the set directly.
     */
    @Nullable
    public static PublisherInfo parsePublisherInfo(@Nullable String publisherInfoJson) {
        if (isNullOrEmpty(publisherInfoJson)) {
            return null;
        }
        PublisherInfo publisherInfo = GsonUtils.fromJson(publisherInfoJson, PublisherInfo.class);
        if (publisherInfo != null && publisherInfo.ownedImportPaths == null) {
            publisherInfo.ownedImportPaths = new java.util.HashSet<>();
        }
        return publisherInfo;
    }

    @Nullable
    public static String publisherHandoffMarker(@Nullable String txnId,
                                                @Nullable String ownerToken,
                                                @Nullable String ownerProcessToken,
                                                long ownerAttempt) {
        // Returns null for any identity that matchesOwner would reject, so an incomplete identity
        // never produces a marker.
        if (isNullOrEmpty(txnId) || isNullOrEmpty(ownerToken)
                || isNullOrEmpty(ownerProcessToken) || ownerAttempt <= 0L) {
            return null;
        }
        // Length prefixes keep the joined parts unambiguous. Example: txnId "ab", owner "c",
        // process "d" and attempt 2 give "2:ab1:c1:d2".
        return markerPart(txnId) + markerPart(ownerToken) + markerPart(ownerProcessToken) + ownerAttempt;
    }

    public static boolean rejectPublisherHandoff(@NonNull Context c, @Nullable String marker) {
        if (isNullOrEmpty(marker)) {
            return false;
        }
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            synchronized (PublishNoteCopyTxnStore.class) {
                // The marker is rebuilt from the stored transaction. Only the owner that is
                // current during PHASE_OPENING_PUBLISHER can be rejected; a stale marker returns
                // false.
                Txn current = loadUnlocked(c);
                if (current == null || current.phase != PHASE_OPENING_PUBLISHER || !marker.equals(
                        publisherHandoffMarker(current.txnId, current.ownerToken,
                                current.ownerProcessToken, current.ownerAttempt))) {
                    return false;
                }
                // This leaves the transaction stored but owner-less, and its grants are kept. The
                // result is whether invalidateOwner succeeded.
                return invalidateOwner(ownerPersistence(c), current.txnId,
                        current.ownerToken, current.ownerProcessToken, current.ownerAttempt);
            }
        }
    }

    @Nullable
    public static PublisherInfo acceptPublisherHandoff(@NonNull Context c,
                                                       @Nullable String txnId,
                                                       @Nullable String ownerToken,
                                                       @Nullable String ownerProcessToken,
                                                       long ownerAttempt) {
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            synchronized (PublishNoteCopyTxnStore.class) {
                Txn current = loadUnlocked(c);
                if (!canAcceptPublisherHandoff(current, txnId, ownerToken, ownerProcessToken, ownerAttempt)) {
                    return null;
                }
                PublisherInfo publisherInfo;
                try {
                    publisherInfo = parsePublisherInfo(current.publisherInfoJson);
                } catch (RuntimeException parseError) {
                    publisherInfo = null;
                }
                // An unreadable publisher snapshot cannot be handed over. The owner is invalidated
                // and the transaction stays stored without an owner.
                if (publisherInfo == null) {
                    invalidateOwner(ownerPersistence(c), txnId, ownerToken, ownerProcessToken, ownerAttempt);
                    return null;
                }
                SharedPreferences prefs = prefs(c);
                // Removing the key is the handoff itself. Grants are released only after the
                // removal has been committed, for the same reason as in clearIfOwned.
                if (!prefs.edit().remove(KEY_TXN).commit()) {
                    restoreTxnSnapshot(c, current);
                    // After a failed removal, registering the credential stops this owner from
                    // passing isOwnedBy again in this process, so the same handoff cannot be
                    // accepted twice.
                    registerDestroyedOwnerCredential(current);
                    return null;
                }
                clearDestroyedOwnerCredential(current);
                releasePersistableReadPermissionsLocked(c, current);
                return publisherInfo;
            }
        }
    }

    /**
     * Takes no lock. Callers inside this class hold the class monitor, except
     * isGrantReferencedByLiveTxn.
     */
    @Nullable
    private static Txn loadUnlocked(@NonNull Context c) {
        String json = prefs(c).getString(KEY_TXN, null);
        if (isNullOrEmpty(json)) {
            return null;
        }
        return fromJson(json);
    }

    /**
     * Replaces any pending result with an error and drops any reservation in the same commit. An
     * empty message falls back to the built-in text.
     */
    public static synchronized boolean markPendingH5Error(@NonNull Context c, @Nullable String message) {
        SharedPreferences prefs = prefs(c);
        String oldError = prefs.getString(KEY_PENDING_ERROR, null);
        String oldSuccess = prefs.getString(KEY_PENDING_SUCCESS, null);
        String oldReservation = prefs.getString(KEY_PENDING_RESERVATION, null);
        boolean committed = prefs.edit()
                .putString(KEY_PENDING_ERROR, isNullOrEmpty(message) ? "图片导入中断，请重试" : message)
                .remove(KEY_PENDING_SUCCESS)
                .remove(KEY_PENDING_RESERVATION)
                .commit();
        if (!committed) {
            restorePendingSnapshot(c, oldError, oldSuccess, oldReservation);
        } else {
            // Only after the commit is the old reservation's id removed from the active set, so
            // its holder's ackPendingH5Result then returns false.
            deactivatePendingReservation(oldReservation);
        }
        return committed;
    }

    public static synchronized boolean markPendingH5Success(@NonNull Context c, @Nullable String confirmPayloadJson) {
        // An empty payload is refused without touching storage, because an empty value would be
        // deleted by the pending readers anyway.
        if (isNullOrEmpty(confirmPayloadJson)) {
            return false;
        }
        SharedPreferences prefs = prefs(c);
        String oldError = prefs.getString(KEY_PENDING_ERROR, null);
        String oldSuccess = prefs.getString(KEY_PENDING_SUCCESS, null);
        String oldReservation = prefs.getString(KEY_PENDING_RESERVATION, null);
        boolean committed = prefs.edit()
                .putString(KEY_PENDING_SUCCESS, confirmPayloadJson)
                .remove(KEY_PENDING_ERROR)
                .remove(KEY_PENDING_RESERVATION)
                .commit();
        if (!committed) {
            restorePendingSnapshot(c, oldError, oldSuccess, oldReservation);
        } else {
            deactivatePendingReservation(oldReservation);
        }
        return committed;
    }

    /**
     * 预留当前待补发的 H5 结果；存储中没有独立的 pending 结果时，回退到旧版事务内的 pending 字段。
     */
    @NonNull
    public static synchronized PendingH5Result reservePendingH5Result(@NonNull Context c) {
        // Passes the stored transaction as the legacy source. Its pending fields are used only
        // when no separate pending key holds a value.
        return reservePendingH5Result(pendingPersistence(c), loadUnlocked(c));
    }

    public static synchronized void releasePendingH5ResultReservation(@Nullable Context c, @Nullable String reservationId) {
        if (isNullOrEmpty(reservationId)) {
            return;
        }
        // Without a context, only the in-memory id is dropped. The persisted reservation stays,
        // and it stops matching once the process restarts.
        if (c == null) {
            ACTIVE_PENDING_RESERVATIONS.remove(reservationId);
            return;
        }
        try {
            SharedPreferences prefs = prefs(c);
            String oldReservation = prefs.getString(KEY_PENDING_RESERVATION, null);
            PendingReservation reservation = pendingReservationFromJson(oldReservation);
            // Only a reservation with this id made by this process is removed. Payload keys are
            // left alone, so the same result can be reserved again.
            if (reservation == null
                    || !reservationId.equals(reservation.reservationId)
                    || !PROCESS_TOKEN.equals(reservation.processToken)) {
                return;
            }
            if (!prefs.edit().remove(KEY_PENDING_RESERVATION).commit()) {
                restorePendingReservationSnapshot(c, oldReservation);
            }
        } finally {
            ACTIVE_PENDING_RESERVATIONS.remove(reservationId);
        }
    }

    public static boolean ackPendingH5Result(@NonNull Context c, @Nullable String reservationId) {
        if (isNullOrEmpty(reservationId)) {
            return false;
        }
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            synchronized (PublishNoteCopyTxnStore.class) {
                try {
                    SharedPreferences prefs = prefs(c);
                    String oldReservation = prefs.getString(KEY_PENDING_RESERVATION, null);
                    PendingReservation reservation = pendingReservationFromJson(oldReservation);
                    // The reservation must be stored, made by this process and still active. Any
                    // earlier ack, release, mark or re-reservation makes this false.
                    if (!isActiveReservation(reservation, reservationId)) {
                        return false;
                    }
                    String oldError = prefs.getString(KEY_PENDING_ERROR, null);
                    String oldSuccess = prefs.getString(KEY_PENDING_SUCCESS, null);
                    Txn oldTxn = loadUnlocked(c);
                    Txn legacyTxn = null;
                    // The reservation and the payload it covers are removed in one commit, so the
                    // result is either fully consumed or left as it was.
                    SharedPreferences.Editor editor = prefs.edit()
                            .remove(KEY_PENDING_RESERVATION);
                    if (PENDING_SOURCE_SUCCESS.equals(reservation.source)) {
                        // The payload must still equal the reserved value. A result replaced since
                        // the reservation is not consumed. reservation.value is non-null because
                        // pendingReservationFromJson rejects null.
                        if (!reservation.value.equals(oldSuccess)) {
                            return false;
                        }
                        editor.remove(KEY_PENDING_SUCCESS);
                    } else if (PENDING_SOURCE_ERROR.equals(reservation.source)) {
                        if (!reservation.value.equals(oldError)) {
                            return false;
                        }
                        editor.remove(KEY_PENDING_ERROR);
                    } else if (PENDING_SOURCE_LEGACY_SUCCESS.equals(reservation.source)
                            || PENDING_SOURCE_LEGACY_ERROR.equals(reservation.source)) {
                        if (!canConsumeLegacyPending(oldTxn)) {
                            return false;
                        }
                        String expected = PENDING_SOURCE_LEGACY_SUCCESS.equals(reservation.source)
                                ? oldTxn.pendingH5Success : oldTxn.pendingH5Error;
                        if (!reservation.value.equals(expected)) {
                            return false;
                        }
                        // A legacy result lives inside an owner-less transaction, so consuming it
                        // deletes that transaction. The transaction's grants are released after
                        // the commit.
                        legacyTxn = oldTxn;
                        editor.remove(KEY_TXN);
                    } else {
                        return false;
                    }
                    if (!editor.commit()) {
                        // A failed commit restores the transaction and all three pending keys from
                        // the values read above, through apply.
                        restoreStoreSnapshot(c, oldTxn, oldError, oldSuccess, oldReservation);
                        return false;
                    }
                    if (legacyTxn != null) {
                        clearDestroyedOwnerCredential(legacyTxn);
                        releasePersistableReadPermissionsLocked(c, legacyTxn);
                    }
                    return true;
                } finally {
                    ACTIVE_PENDING_RESERVATIONS.remove(reservationId);
                }
            }
        }
    }

    /**
     * Gson writes and reads these package-private fields. The private constructor keeps instances
     * inside this class.
     */
    public static final class PendingReservation {
        String reservationId;
        String processToken;
        String source;
        String value;

        private PendingReservation() {}
    }

    /**
     * Any missing id, process token or source, a null value, or a parse error yields null. An
     * empty value is allowed.
     */
    @Nullable
    private static PendingReservation pendingReservationFromJson(@Nullable String json) {
        if (isNullOrEmpty(json)) {
            return null;
        }
        try {
            PendingReservation reservation = GSON.fromJson(json, PendingReservation.class);
            if (reservation == null || isNullOrEmpty(reservation.reservationId)
                    || isNullOrEmpty(reservation.processToken)
                    || isNullOrEmpty(reservation.source)
                    || reservation.value == null) {
                return null;
            }
            return reservation;
        } catch (RuntimeException exception) {
            return null;
        }
    }

    /**
     * All three conditions are needed. A reservation read back after a restart fails the process
     * check, and one already acked or released fails the set check.
     */
    private static boolean isActiveReservation(@Nullable PendingReservation reservation,
                                               @NonNull String reservationId) {
        return reservation != null
                && reservationId.equals(reservation.reservationId)
                && PROCESS_TOKEN.equals(reservation.processToken)
                && ACTIVE_PENDING_RESERVATIONS.contains(reservationId);
    }

    /**
     * Only the in-memory id is dropped. The persisted record is left for the caller's own write to
     * remove or replace.
     */
    private static void deactivatePendingReservation(@Nullable String reservationJson) {
        PendingReservation reservation = pendingReservationFromJson(reservationJson);
        if (reservation != null) {
            ACTIVE_PENDING_RESERVATIONS.remove(reservation.reservationId);
        }
    }

    /**
     * Stamps updatedAt on the object passed in. A runtime exception from the storage counts as a
     * failed commit.
     */
    private static boolean commitOwnerTxn(@NonNull OwnerPersistence persistence, @NonNull Txn txn) {
        txn.updatedAt = System.currentTimeMillis();
        try {
            return persistence.commitTxn(toJson(txn));
        } catch (RuntimeException exception) {
            return false;
        }
    }

    /**
     * A null snapshot removes the key. Errors are ignored because there is no further fallback.
     */
    private static void restoreOwnerTxnSnapshot(@NonNull OwnerPersistence persistence, @Nullable Txn snapshot) {
        try {
            persistence.restoreTxn(snapshot == null ? null : toJson(snapshot));
        } catch (RuntimeException exception) {
            // 恢复已是最后的兜底，失败时忽略
        }
    }

    private static boolean matchesSnapshot(@Nullable Txn current,
                                           @Nullable String txnId,
                                           int phase,
                                           @Nullable String ownerToken,
                                           @Nullable String ownerProcessToken,
                                           long ownerAttempt) {
        return current != null
                && !isNullOrEmpty(txnId)
                && txnId.equals(current.txnId)
                && current.phase == phase
                && sameNullable(ownerToken, current.ownerToken)
                && sameNullable(ownerProcessToken, current.ownerProcessToken)
                && current.ownerAttempt == ownerAttempt;
    }

    private static boolean sameNullable(@Nullable String left, @Nullable String right) {
        return left == null ? right == null : left.equals(right);
    }

    /**
     * A matching identity still fails while it is registered as destroyed. This is how a failed
     * invalidation keeps the old owner out within this process.
     */
    public static boolean isOwnedBy(@Nullable Txn current,
                                    @Nullable String txnId,
                                    @Nullable String ownerToken,
                                    @Nullable String ownerProcessToken,
                                    long ownerAttempt) {
        if (!matchesOwner(current, txnId, ownerToken, ownerProcessToken, ownerAttempt)) {
            return false;
        }
        return matchingDestroyedOwnerCredential(current) == null;
    }

    private static boolean matchesOwner(@Nullable Txn current,
                                        @Nullable String txnId,
                                        @Nullable String ownerToken,
                                        @Nullable String ownerProcessToken,
                                        long ownerAttempt) {
        // Empty tokens or a non-positive attempt never match, so an owner-less transaction is
        // never owned by anyone.
        return current != null
                && !isNullOrEmpty(txnId)
                && !isNullOrEmpty(ownerToken)
                && !isNullOrEmpty(ownerProcessToken)
                && ownerAttempt > 0L
                && txnId.equals(current.txnId)
                && ownerToken.equals(current.ownerToken)
                && ownerProcessToken.equals(current.ownerProcessToken)
                && ownerAttempt == current.ownerAttempt;
    }

    @Nullable
    public static Txn ownedCheckpointSnapshot(@Nullable Txn existing,
                                              @Nullable String txnId,
                                              @Nullable String ownerToken,
                                              @Nullable String ownerProcessToken,
                                              long ownerAttempt,
                                              @NonNull Txn checkpoint) {
        // Both the stored copy and the checkpoint must carry the caller's identity. A checkpoint
        // therefore cannot change owner, txnId or attempt. The checkpoint object itself is
        // returned, not a copy.
        if (!isOwnedBy(existing, txnId, ownerToken, ownerProcessToken, ownerAttempt)) {
            return null;
        }
        if (!isOwnedBy(checkpoint, txnId, ownerToken, ownerProcessToken, ownerAttempt)) {
            return null;
        }
        return checkpoint;
    }

    /**
     * Best-effort rollback through apply. Its success is not checked.
     */
    private static void restoreTxnSnapshot(@NonNull Context c, @Nullable Txn snapshot) {
        SharedPreferences.Editor editor = prefs(c).edit();
        if (snapshot == null) {
            editor.remove(KEY_TXN);
        } else {
            editor.putString(KEY_TXN, toJson(snapshot));
        }
        editor.apply();
    }

    /**
     * commit() is synchronous, so callers know whether the transaction reached storage before they
     * report success.
     */
    private static boolean saveCommit(@NonNull Context c, @NonNull Txn txn) {
        txn.updatedAt = System.currentTimeMillis();
        return prefs(c).edit().putString(KEY_TXN, toJson(txn)).commit();
    }

    public static boolean canConsumeLegacyPending(@Nullable Txn current) {
        // A legacy pending result counts only for a transaction in neither known phase, with no
        // owner, and holding a success or error value. An import still in progress is never
        // consumed as a result.
        return current != null
                && current.phase != PHASE_COPYING
                && current.phase != PHASE_OPENING_PUBLISHER
                && isNullOrEmpty(current.ownerToken)
                && isNullOrEmpty(current.ownerProcessToken)
                && (!isNullOrEmpty(current.pendingH5Success)
                || !isNullOrEmpty(current.pendingH5Error));
    }

    @NonNull
    public static synchronized PendingH5Result persistAndReservePendingH5Result(@NonNull Context c,
                                                                                @Nullable String payload,
                                                                                boolean isSuccess) {
        // An empty payload returns RETRY_REQUIRED because it cannot be stored: putOrRemove and the
        // readers treat empty as absent.
        if (isNullOrEmpty(payload)) {
            return PendingH5Result.retryRequired();
        }
        SharedPreferences prefs = prefs(c);
        String oldError = prefs.getString(KEY_PENDING_ERROR, null);
        String oldSuccess = prefs.getString(KEY_PENDING_SUCCESS, null);
        String oldReservation = prefs.getString(KEY_PENDING_RESERVATION, null);
        PendingReservation existing = pendingReservationFromJson(oldReservation);
        // A reservation still active in this process blocks a new one, so two holders never race
        // to ack the same slot.
        if (existing != null && PROCESS_TOKEN.equals(existing.processToken)
                && ACTIVE_PENDING_RESERVATIONS.contains(existing.reservationId)) {
            return PendingH5Result.retryRequired();
        }
        PendingReservation reservation = new PendingReservation();
        reservation.reservationId = UUID.randomUUID().toString();
        reservation.processToken = PROCESS_TOKEN;
        reservation.source = isSuccess ? PENDING_SOURCE_SUCCESS : PENDING_SOURCE_ERROR;
        reservation.value = payload;
        // The payload, the removal of the opposite payload, and the new reservation go into one
        // commit. The reservation is persisted only together with the value it covers.
        SharedPreferences.Editor editor = prefs.edit()
                .putString(KEY_PENDING_RESERVATION, GSON.toJson(reservation));
        if (isSuccess) {
            editor.putString(KEY_PENDING_SUCCESS, payload).remove(KEY_PENDING_ERROR);
        } else {
            editor.putString(KEY_PENDING_ERROR, payload).remove(KEY_PENDING_SUCCESS);
        }
        if (!editor.commit()) {
            restorePendingSnapshot(c, oldError, oldSuccess, oldReservation);
            return PendingH5Result.retryRequired();
        }
        deactivatePendingReservation(oldReservation);
        // The id becomes active only after the commit succeeds, so a failed write leaves no active
        // id behind.
        ACTIVE_PENDING_RESERVATIONS.add(reservation.reservationId);
        return isSuccess ? PendingH5Result.success(payload, reservation.reservationId)
                : PendingH5Result.error(payload, reservation.reservationId);
    }

    /**
     * Considers only the separate pending keys and never a legacy transaction.
     */
    @NonNull
    public static synchronized PendingH5Result reservePendingH5Result(@NonNull PendingPersistence persistence) {
        return reservePendingH5Result(persistence, null);
    }

    @NonNull
    private static PendingH5Result reservePendingH5Result(@NonNull PendingPersistence persistence,
                                                          @Nullable Txn legacyTxn) {
        // 优先取 success，其次 error，最后才回退到旧版事务内的 pending 字段
        String pending = persistence.readPendingSuccess();
        PendingH5Result.Status status = PendingH5Result.Status.SUCCESS;
        String source = PENDING_SOURCE_SUCCESS;
        // Success wins over error. Example: with success "S" and error "E" both stored, the result
        // is SUCCESS "S" with source "success", and "E" stays stored.
        if (isNullOrEmpty(pending)) {
            pending = persistence.readPendingError();
            status = PendingH5Result.Status.ERROR;
            source = PENDING_SOURCE_ERROR;
        }
        if (isNullOrEmpty(pending)) {
            // canConsumeLegacyPending confirms legacyTxn is non-null and holds a value before its
            // fields are read.
            if (!canConsumeLegacyPending(legacyTxn)) {
                return PendingH5Result.none();
            }
            final boolean legacySuccess = !isNullOrEmpty(legacyTxn.pendingH5Success);
            pending = legacySuccess ? legacyTxn.pendingH5Success : legacyTxn.pendingH5Error;
            status = legacySuccess ? PendingH5Result.Status.SUCCESS : PendingH5Result.Status.ERROR;
            source = legacySuccess ? PENDING_SOURCE_LEGACY_SUCCESS : PENDING_SOURCE_LEGACY_ERROR;
        }
        // The current values are read again so the commit below writes them back unchanged; only
        // the reservation key changes.
        String oldError = persistence.readPendingError();
        String oldSuccess = persistence.readPendingSuccess();
        String oldReservation = persistence.readPendingReservation();
        PendingReservation existing = pendingReservationFromJson(oldReservation);
        if (existing != null && PROCESS_TOKEN.equals(existing.processToken)
                && ACTIVE_PENDING_RESERVATIONS.contains(existing.reservationId)) {
            return PendingH5Result.retryRequired();
        }
        PendingReservation reservation = new PendingReservation();
        reservation.reservationId = UUID.randomUUID().toString();
        reservation.processToken = PROCESS_TOKEN;
        reservation.source = source;
        reservation.value = pending;
        // On failure, all three keys are restored to what was read, so no new reservation can
        // remain persisted without being active.
        if (!persistence.commitPending(oldError, oldSuccess, GSON.toJson(reservation))) {
            persistence.restorePending(oldError, oldSuccess, oldReservation);
            return PendingH5Result.retryRequired();
        }
        if (existing != null) {
            ACTIVE_PENDING_RESERVATIONS.remove(existing.reservationId);
        }
        ACTIVE_PENDING_RESERVATIONS.add(reservation.reservationId);
        return status == PendingH5Result.Status.SUCCESS
                ? PendingH5Result.success(pending, reservation.reservationId)
                : PendingH5Result.error(pending, reservation.reservationId);
    }

    /**
     * Empty values are removed, matching putOrRemove, so a restored empty value reads back as
     * null.
     */
    private static void restorePendingSnapshot(@NonNull Context c,
                                               @Nullable String error,
                                               @Nullable String success,
                                               @Nullable String reservation) {
        SharedPreferences.Editor editor = prefs(c).edit();
        if (isNullOrEmpty(error)) {
            editor.remove(KEY_PENDING_ERROR);
        } else {
            editor.putString(KEY_PENDING_ERROR, error);
        }
        if (isNullOrEmpty(success)) {
            editor.remove(KEY_PENDING_SUCCESS);
        } else {
            editor.putString(KEY_PENDING_SUCCESS, success);
        }
        if (isNullOrEmpty(reservation)) {
            editor.remove(KEY_PENDING_RESERVATION);
        } else {
            editor.putString(KEY_PENDING_RESERVATION, reservation);
        }
        editor.apply();
    }

    private static void restorePendingReservationSnapshot(@NonNull Context c,
                                                          @Nullable String reservation) {
        SharedPreferences.Editor editor = prefs(c).edit();
        if (isNullOrEmpty(reservation)) {
            editor.remove(KEY_PENDING_RESERVATION);
        } else {
            editor.putString(KEY_PENDING_RESERVATION, reservation);
        }
        editor.apply();
    }

    /**
     * Restores the transaction and all three pending keys through a single apply.
     */
    private static void restoreStoreSnapshot(@NonNull Context c,
                                             @Nullable Txn txnSnapshot,
                                             @Nullable String error,
                                             @Nullable String success,
                                             @Nullable String reservation) {
        SharedPreferences.Editor editor = prefs(c).edit();
        if (txnSnapshot == null) {
            editor.remove(KEY_TXN);
        } else {
            editor.putString(KEY_TXN, toJson(txnSnapshot));
        }
        if (isNullOrEmpty(error)) {
            editor.remove(KEY_PENDING_ERROR);
        } else {
            editor.putString(KEY_PENDING_ERROR, error);
        }
        if (isNullOrEmpty(success)) {
            editor.remove(KEY_PENDING_SUCCESS);
        } else {
            editor.putString(KEY_PENDING_SUCCESS, success);
        }
        if (isNullOrEmpty(reservation)) {
            editor.remove(KEY_PENDING_RESERVATION);
        } else {
            editor.putString(KEY_PENDING_RESERVATION, reservation);
        }
        editor.apply();
    }

    /**
     * 仍由指定 owner 持有事务时，删除事务并在同一次提交中写入待补发的出错结果。
     */
    public static boolean rollbackToPendingErrorIfOwned(@NonNull Context c,
                                                        @Nullable String txnId,
                                                        @Nullable String ownerToken,
                                                        @Nullable String ownerProcessToken,
                                                        long ownerAttempt,
                                                        @Nullable String name) {
        // Only an owner that passes isOwnedBy can turn its transaction into a pending error.
        synchronized (ImagePickerTxnStore.grantLifecycleLock()) {
            synchronized (PublishNoteCopyTxnStore.class) {
                Txn existing = loadUnlocked(c);
                if (!isOwnedBy(existing, txnId, ownerToken, ownerProcessToken, ownerAttempt)) {
                    return false;
                }
                SharedPreferences prefs = prefs(c);
                String oldError = prefs.getString(KEY_PENDING_ERROR, null);
                String oldSuccess = prefs.getString(KEY_PENDING_SUCCESS, null);
                String oldReservation = prefs.getString(KEY_PENDING_RESERVATION, null);
                // Removing the transaction, writing the error and dropping the success and
                // reservation happen in one commit. A reader never sees the transaction gone
                // without the error. An empty name falls back to the built-in text.
                if (!prefs.edit().remove(KEY_TXN)
                        .putString(KEY_PENDING_ERROR, isNullOrEmpty(name) ? "图片导入中断，请重试" : name)
                        .remove(KEY_PENDING_SUCCESS)
                        .remove(KEY_PENDING_RESERVATION)
                        .commit()) {
                    restoreStoreSnapshot(c, existing, oldError, oldSuccess, oldReservation);
                    return false;
                }
                // Deactivation, credential cleanup and grant release run only after the commit.
                // Grants are released once the transaction is gone, for the same reason as in
                // clearIfOwned.
                deactivatePendingReservation(oldReservation);
                clearDestroyedOwnerCredential(existing);
                releasePersistableReadPermissionsLocked(c, existing);
                return true;
            }
        }
    }

    @Nullable
    public static synchronized Txn claim(@NonNull OwnerPersistence ownerPersistence,
                                         @NonNull String txnId,
                                         int phase,
                                         @Nullable String expectedOwnerToken,
                                         @Nullable String expectedOwnerProcessToken,
                                         long expectedOwnerAttempt,
                                         @NonNull String nextOwnerToken,
                                         @NonNull String nextOwnerProcessToken) {
        // A successor needs a complete identity; its attempt is computed here rather than passed
        // in.
        if (isNullOrEmpty(nextOwnerToken) || isNullOrEmpty(nextOwnerProcessToken)) {
            return null;
        }
        Txn expected = fromJson(ownerPersistence.readTxn());
        if (!canClaimSnapshot(expected, txnId, phase, expectedOwnerToken,
                expectedOwnerProcessToken, expectedOwnerAttempt)) {
            return null;
        }
        // Claiming with the identity that already holds the transaction returns null, so the
        // attempt is never raised without a change of owner.
        if (nextOwnerToken.equals(expected.ownerToken)
                && nextOwnerProcessToken.equals(expected.ownerProcessToken)) {
            return null;
        }
        // 同进程 owner 只有具备旧 owner 的破坏记录才允许继任。
        DestroyedOwnerCredential credential = matchingDestroyedOwnerCredential(expected);
        // A transaction that is owner-less, or whose owner is in another process, can be taken. An
        // owner in the same process can be replaced only when it is registered as destroyed.
        if (!isNullOrEmpty(expected.ownerToken)
                && nextOwnerProcessToken.equals(expected.ownerProcessToken)
                && credential == null) {
            return null;
        }
        // Copied before expected is changed below, so a failed commit can restore the original.
        Txn snapshot = fromJson(toJson(expected));
        long committedAttempt = nextOwnerAttempt(expected.ownerAttempt);
        // nextOwnerAttempt returns 0 only after Long.MAX_VALUE, which ends the claim instead of
        // wrapping.
        if (committedAttempt <= 0L) {
            return null;
        }
        expected.ownerToken = nextOwnerToken;
        expected.ownerProcessToken = nextOwnerProcessToken;
        expected.ownerAttempt = committedAttempt;
        if (!commitOwnerTxn(ownerPersistence, expected)) {
            restoreOwnerTxnSnapshot(ownerPersistence, snapshot);
            return null;
        }
        // The credential is cleared only after the new owner is committed, so a failed claim keeps
        // the old owner blocked.
        if (credential != null) {
            clearDestroyedOwnerCredential(credential);
        }
        // Read back so the caller receives what is actually stored. Any mismatch with the new
        // identity yields null even though the commit reported success.
        Txn committed = fromJson(ownerPersistence.readTxn());
        if (committed == null || isNullOrEmpty(committed.txnId)
                || !committed.txnId.equals(expected.txnId)
                || !nextOwnerToken.equals(committed.ownerToken)
                || !nextOwnerProcessToken.equals(committed.ownerProcessToken)
                || committed.ownerAttempt != expected.ownerAttempt) {
            return null;
        }
        return committed;
    }

    @Nullable
    private static DestroyedOwnerCredential matchingDestroyedOwnerCredential(@Nullable Txn current) {
        // The volatile field is read once, so every check below uses the same credential.
        DestroyedOwnerCredential credential = sDestroyedOwnerCredential;
        // Credential fields are complete because registerDestroyedOwnerCredential rejects empty
        // ones. A stored transaction with null tokens never matches.
        if (current == null || credential == null
                || !credential.txnId.equals(current.txnId)
                || !credential.ownerToken.equals(current.ownerToken)
                || !credential.ownerProcessToken.equals(current.ownerProcessToken)
                || credential.ownerAttempt != current.ownerAttempt) {
            return null;
        }
        return credential;
    }

    /**
     * The slot holds one credential at a time, so registering a new owner replaces any earlier
     * one. Incomplete identities are ignored.
     */
    private static void registerDestroyedOwnerCredential(@NonNull Txn txn) {
        if (isNullOrEmpty(txn.txnId) || isNullOrEmpty(txn.ownerToken)
                || isNullOrEmpty(txn.ownerProcessToken) || txn.ownerAttempt <= 0L) {
            return;
        }
        sDestroyedOwnerCredential = new DestroyedOwnerCredential(
                txn.txnId, txn.ownerToken, txn.ownerProcessToken, txn.ownerAttempt);
    }

    /**
     * Clears only a credential that matches this transaction, leaving one that belongs to another
     * owner in place.
     */
    private static void clearDestroyedOwnerCredential(@NonNull Txn txn) {
        DestroyedOwnerCredential credential = matchingDestroyedOwnerCredential(txn);
        if (credential != null) {
            clearDestroyedOwnerCredential(credential);
        }
    }

    private static void clearDestroyedOwnerCredential(@Nullable String txnId,
                                                      @Nullable String ownerToken,
                                                      @Nullable String ownerProcessToken,
                                                      long ownerAttempt) {
        DestroyedOwnerCredential credential = sDestroyedOwnerCredential;
        // Called with the caller's identity when the stored transaction no longer matches it. Only
        // that identity's credential is dropped.
        if (credential != null
                && credential.txnId.equals(txnId)
                && credential.ownerToken.equals(ownerToken)
                && credential.ownerProcessToken.equals(ownerProcessToken)
                && credential.ownerAttempt == ownerAttempt) {
            clearDestroyedOwnerCredential(credential);
        }
    }

    private static void clearDestroyedOwnerCredential(@NonNull DestroyedOwnerCredential credential) {
        // Compared by reference, so a newer credential registered in the meantime is not cleared.
        if (sDestroyedOwnerCredential == credential) {
            sDestroyedOwnerCredential = null;
        }
    }

    /**
     * Used only when a new transaction is committed; any credential left then refers to a
     * transaction that no longer exists.
     */
    private static void clearDestroyedOwnerCredential() {
        sDestroyedOwnerCredential = null;
    }

    /**
     * A new wrapper is created on each call, over the same preferences file.
     */
    @NonNull
    private static OwnerPersistence ownerPersistence(@NonNull Context c) {
        return new SharedPreferencesOwnerPersistence(prefs(c));
    }

    @NonNull
    private static PendingPersistence pendingPersistence(@NonNull Context c) {
        return new SharedPreferencesPendingPersistence(prefs(c));
    }

    /**
     * Prefixes the length and a colon, for example "abc" becomes "3:abc".
     */
    @NonNull
    private static String markerPart(@NonNull String value) {
        return value.length() + ":" + value;
    }
}
