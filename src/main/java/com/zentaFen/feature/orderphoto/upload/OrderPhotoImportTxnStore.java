/*
 * Persists batch photo-import transactions as JSON strings in a private SharedPreferences file,
 * with one entry per order under a length-prefixed key. A legacy single-record key is moved to the
 * per-order key the first time loadTxn reads it. Each public mutator takes LOCK, loads the current
 * record through loadTxn and checks isOwnedBy against orderId and ownerToken. It then writes
 * through commitEntries, which restores the previous values when a commit fails. Acknowledgements
 * accumulate in ackedIds until they cover requiredAcks; the record is then removed and the owner
 * token is added to a bounded consumed list in the same commit. Orphan photo files are deleted
 * after the lock is released.
 */
package com.zentaFen.feature.orderphoto.upload;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.feature.orderphoto.process.AppProcessSession;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.calneno.common.util.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 批量导入事务持久化。
 * 记录导入进度和已接受 ID 清单。
 * 所有读写通过 SharedPreferences 持久化。
 */
public final class OrderPhotoImportTxnStore {

    /**
     * TXN_JSON_KEY holds the single legacy record; per-order records are stored under keys built
     * by txnKeyForOrder from TXN_JSON_ORDER_KEY_PREFIX; CONSUMED_IDS_KEY holds a JSON string list
     * that addBoundedId caps at MAX_CONSUMED_IDS.
     */
    public static final String PREFS_NAME = "order_photo_import_txn";
    public static final String TXN_JSON_KEY = "txn_json";
    public static final String TXN_JSON_ORDER_KEY_PREFIX = "txn_json_order_";
    public static final String CONSUMED_IDS_KEY = "consumed_txn_ids_json";
    public static final int MAX_CONSUMED_IDS = 32;

    /**
     * hasPendingPhotos treats only PENDING and COMPLETE as live, so a record left at NONE (the
     * constructor default) never blocks another owner in canSave.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_COMPLETE = 2;

    /**
     * Static monitor that every public read-modify-write in this class holds, so load, check and
     * commit run as one step within a single process.
     */
    public static final Object LOCK = new Object();
    /**
     * Built-in Gson used as the fallback when GsonUtils fails or returns blank, and for the deep
     * copies made by deserializeTxn(serializeTxn(...)).
     */
    public static final Gson GSON = new Gson();
    /**
     * A TypeToken is needed because the element type of ArrayList<String> is erased at runtime;
     * the consumed-ID list is read and written with it.
     */
    public static final Type STRING_LIST_TYPE =
            new TypeToken<ArrayList<String>>() {}.getType();

    /**
     * Of these fields, only orderId is read in this class: normalizeTxn and getOrderId fall back
     * to it when Txn.orderId is blank.
     */
    public static final class CurrentPhotoSnapshot {
        public String orderId;
        public String userId;
        public String albumName;
        public String source;
        public String capturedAt;
        public int width;
        public int height;
    }

    /**
     * Gson-mapped record of one order's import; JSON with missing or explicit null collection
     * fields can leave them null after parsing, which is why every parse path runs normalizeTxn.
     */
    public static final class Txn {
        /** 事务状态（STATE_*） */
        public int state;

        /** 订单号 */
        public String orderId;

        /** 事务所有者令牌 */
        public String ownerToken;

        /** 待处理的 ID */
        public ArrayList<String> pendingIds;

        /** 已接受的 ID */
        public ArrayList<String> acceptedIds;

        /** ID -> 本地文件路径 映射 */
        public HashMap<String, String> photoPaths;

        /** 已完成处理的 ID */
        public ArrayList<String> doneKeys;

        public HashMap<String, String> extras;

        /** 尝试次数 */
        public int attempts;

        /** 是否已完成所有处理 */
        public boolean finished;

        public boolean aborted;

        public boolean dirty;

        /** 是否来自自定义相机 */
        public boolean fromCustom;

        @Nullable
        public CurrentPhotoSnapshot snapshot;

        /** 跳过的 ID */
        public ArrayList<String> skippedIds;

        /** 需要确认的 accepted ID */
        public ArrayList<String> requiredAcks;

        /** 已确认的 accepted ID */
        public ArrayList<String> ackedIds;

        /** 创建事务时的进程会话号 */
        public String processSessionId;

        /** 最后一次修改时间戳（commit 前更新，在提交失败时回滚） */
        public long updatedAtMillis;

        /**
         * Starts at STATE_NONE with every collection empty; orderId, ownerToken and
         * processSessionId stay null until a caller or normalizeTxn fills them.
         */
        public Txn() {
            state = STATE_NONE;
            pendingIds = new ArrayList<>();
            acceptedIds = new ArrayList<>();
            photoPaths = new HashMap<>();
            doneKeys = new ArrayList<>();
            extras = new HashMap<>();
            skippedIds = new ArrayList<>();
            requiredAcks = new ArrayList<>();
            ackedIds = new ArrayList<>();
        }
    }

    /**
     * Only null and the empty string count as blank, so a whitespace-only value such as " " passes
     * every check that uses this method.
     */
    public static boolean isBlank(@Nullable String value) {
        return value == null || value.length() == 0;
    }

    /**
     * 检查任一已保存事务（含旧 key）是否已接受该 ID。
     */
    public static boolean isAcceptedInAnyTxn(@NonNull Context context, @Nullable String id) {
        // Without a usable ID, no record can match, so the preferences are never read.
        if (isBlank(id)) {
            return false;
        }
        synchronized (LOCK) {
            // Scans every stored entry under the lock, including records of other orders and an
            // unmigrated legacy record, and parses each in turn.
            for (Map.Entry<String, ?> entry : getPrefs(context).getAll().entrySet()) {
                String key = entry.getKey();
                // Skips keys that are neither the legacy key nor per-order keys, such as
                // CONSUMED_IDS_KEY, and any value that is not a String.
                if ((!TXN_JSON_KEY.equals(key) && !key.startsWith(TXN_JSON_ORDER_KEY_PREFIX))
                        || !(entry.getValue() instanceof String)) {
                    continue;
                }
                Txn txn = parseTxn((String) entry.getValue());
                if (txn != null && txn.acceptedIds != null && txn.acceptedIds.contains(id)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 事务处于进行中或完成状态且仍有待处理 ID。
     */
    @VisibleForTesting
    public static boolean hasPendingPhotos(@Nullable Txn txn) {
        if (txn == null) {
            return false;
        }
        // A record in STATE_NONE counts as having no pending photos even if pendingIds is
        // non-empty.
        if (txn.state != STATE_PENDING && txn.state != STATE_COMPLETE) {
            return false;
        }
        return txn.pendingIds != null && !txn.pendingIds.isEmpty();
    }

    /**
     * 比较两个路径是否指向同一文件；规范路径不可得时比较绝对路径。
     */
    public static boolean isSamePath(@Nullable String first, @Nullable String second) {
        // Empty or null paths never match, so two empty strings are not treated as the same file.
        if (first == null || second == null || first.length() == 0 || second.length() == 0) {
            return false;
        }
        File firstFile = new File(first);
        File secondFile = new File(second);
        try {
            // Canonical paths resolve "." and ".." and symbolic links; getCanonicalPath can throw
            // IOException, in which case the absolute paths, which keep ".." segments, are
            // compared instead.
            return firstFile.getCanonicalPath().equals(secondFile.getCanonicalPath());
        } catch (IOException e) {
            return firstFile.getAbsolutePath().equals(secondFile.getAbsolutePath());
        }
    }

    /**
     * 由字符串哈希与序号组合出数字 key。
     */
    @NonNull
    public static String buildNumericKey(@Nullable String value, int index) {
        // The hash is masked to an unsigned 32-bit value (0 to 4294967295) and multiplied by 1000,
        // then the low 16 bits of index are added. For example, null becomes "", whose hash is 0,
        // so index 7 gives "7" and index -1 gives 0xffff, which is "65535".
        return String.valueOf(((value == null ? "" : value).hashCode() & 0xffffffffL) * 1000L
                + (0xffff & index));
    }

    @VisibleForTesting
    public static boolean isOwnedBy(@Nullable Txn txn, @Nullable String orderId, @Nullable String ownerToken) {
        // Both arguments must be non-blank and equal the stored fields, so a record saved with a
        // blank ownerToken can never be owned by anyone.
        return txn != null
                && !isBlank(orderId)
                && !isBlank(ownerToken)
                && orderId.equals(txn.orderId)
                && ownerToken.equals(txn.ownerToken);
    }

    /**
     * 在 owner 校验通过后覆盖保存事务。
     * @return true 如果保存成功
     */
    public static boolean claimTxn(@NonNull Context context,
                                   @Nullable String orderId,
                                   @Nullable String ownerToken,
                                   @NonNull Txn txn) {
        // Only overwrites a record that already exists and is owned by this pair; with no stored
        // record the claim returns false and nothing is created.
        if (isBlank(orderId) || isBlank(ownerToken)) {
            return false;
        }
        synchronized (LOCK) {
            SharedPreferences prefs = getPrefs(context);
            Txn existing = loadTxn(prefs, orderId, true);
            if (!isOwnedBy(existing, orderId, ownerToken)) {
                return false;
            }
            // Stamps the verified identity onto the caller's object before saving, so the stored
            // JSON always carries this orderId and ownerToken.
            txn.orderId = orderId;
            txn.ownerToken = ownerToken;
            normalizeTxn(txn);
            return saveTxnUnderKey(prefs, txnKeyForOrder(orderId), txn);
        }
    }

    /**
     * txn is set only for CLEARED and is a copy taken before the stored record was removed.
     */
    public static final class AbortResult {
        @NonNull
        public final AbortStatus status;
        @Nullable
        public final Txn txn;

        public AbortResult(@NonNull AbortStatus status, @Nullable Txn txn) {
            this.status = status;
            this.txn = txn;
        }
    }

    public enum AbortStatus {
        CLEARED,
        NOT_OWNER,
        PERSIST_FAILED
    }

    /**
     * 校验 owner 后清除该订单的事务记录。
     * 不直接删除照片文件（调用方负责清理）。
     */
    public static boolean removeTxn(@NonNull Context context, @Nullable String orderId, @Nullable String ownerToken) {
        // Uses the same ownership rule as claimTxn; a null value in the entries map tells
        // applyEntries to remove the key.
        if (isBlank(orderId) || isBlank(ownerToken)) {
            return false;
        }
        synchronized (LOCK) {
            SharedPreferences prefs = getPrefs(context);
            Txn existing = loadTxn(prefs, orderId, true);
            if (!isOwnedBy(existing, orderId, ownerToken)) {
                return false;
            }
            Map<String, String> entries = new LinkedHashMap<>();
            entries.put(txnKeyForOrder(orderId), null);
            return commitEntries(prefs, entries);
        }
    }

    /**
     * 校验 owner 后清除事务记录，并返回清除前的事务快照。
     * 不删除文件。
     */
    @NonNull
    public static AbortResult abortTxn(@NonNull Context context,
                                       @Nullable String orderId,
                                       @Nullable String ownerToken) {
        // A blank orderId skips loading, so existing is null and abortWithCommitter answers
        // NOT_OWNER; the clear lambda runs while LOCK is still held.
        synchronized (LOCK) {
            SharedPreferences prefs = getPrefs(context);
            Txn existing = isBlank(orderId) ? null : loadTxn(prefs, orderId, true);
            return abortWithCommitter(existing, orderId, ownerToken, () -> {
                Map<String, String> entries = new LinkedHashMap<>();
                entries.put(txnKeyForOrder(orderId), null);
                return commitEntries(prefs, entries);
            });
        }
    }

    /**
     * 读取指定订单的事务。
     * 必要时从旧 key 迁移到订单 key。
     */
    @Nullable
    public static Txn loadTxnForOrder(@NonNull Context context, @Nullable String orderId) {
        if (isBlank(orderId)) {
            return null;
        }
        synchronized (LOCK) {
            // migrate is true, so this read can also write, moving a matching legacy record to the
            // per-order key.
            return loadTxn(getPrefs(context), orderId, true);
        }
    }

    /**
     * 保存已消费 ID 集合。
     */
    public static void saveConsumedTxnIds(@NonNull Context context,
                                          @Nullable LinkedHashSet<String> ids) {
        synchronized (LOCK) {
            // Replaces the whole stored list with the set in its iteration order, without applying
            // the MAX_CONSUMED_IDS bound.
            writeConsumedTxnIds(getPrefs(context), ids);
        }
    }

    /**
     * 读取已消费 ID 集合。
     */
    @NonNull
    public static LinkedHashSet<String> getConsumedTxnIds(@NonNull Context context) {
        synchronized (LOCK) {
            // Returns a new set on each call; a malformed stored list propagates Gson's exception,
            // because readConsumedTxnIds does not catch it.
            return readConsumedTxnIds(getPrefs(context));
        }
    }

    /**
     * In-memory outcome of acknowledge; DurableAckResult below also reports whether the resulting
     * write committed.
     */
    public enum AckResult {
        REJECTED,
        PENDING,
        COMPLETE
    }

    public enum DurableAckResult {
        REJECTED,
        PENDING_PERSISTED,
        COMPLETE_PERSISTED,
        PERSIST_FAILED
    }

    /**
     * 定义在同一把锁下的 ack 读-改-写边界。
     */
    public static DurableAckResult acknowledgeDurably(@NonNull Context context,
                                                      @Nullable String orderId,
                                                      @Nullable String ownerToken,
                                                      @Nullable String acknowledgedId) {
        // Rejects blank input before taking the lock; loading, acknowledging and committing then
        // run under LOCK, while file deletion happens after the lock is released.
        if (isBlank(orderId) || isBlank(ownerToken) || isBlank(acknowledgedId)) {
            return DurableAckResult.REJECTED;
        }
        // One-element array because the anonymous committer can only capture effectively final
        // locals; it holds the completed copy for deletion after the lock.
        Txn[] completedSnapshot = new Txn[1];
        DurableAckResult result;
        synchronized (LOCK) {
            SharedPreferences prefs = getPrefs(context);
            result = acknowledgeWithCommitter(loadTxn(prefs, orderId, true),
                    orderId, ownerToken, acknowledgedId, new AckCommitter() {
                        @Override
                        public boolean savePending(@NonNull Txn txn) {
                            return saveTxnUnderKey(prefs, txnKeyForOrder(orderId), txn);
                        }

                        @Override
                        public boolean saveComplete(@NonNull Txn txn) {
                            // Reads the consumed list and appends ownerToken with the size bound.
                            // The list write and the record removal go into one editor commit, so
                            // the token becomes consumed exactly when the record is cleared.
                            LinkedHashSet<String> consumed = loadConsumedIds(prefs);
                            addConsumedId(consumed, ownerToken);
                            String json = getGson().toJson(new ArrayList<>(consumed), getStringListType());
                            Map<String, String> entries = new LinkedHashMap<>();
                            entries.put(CONSUMED_IDS_KEY, json);
                            entries.put(txnKeyForOrder(orderId), null);
                            boolean committed = commitEntries(prefs, entries);
                            if (committed) {
                                completedSnapshot[0] = txn;
                            }
                            return committed;
                        }
                    });
        }
        // Deletes only after a successful complete commit, using the updated copy, whose
        // photoPaths and doneKeys match the record that was removed.
        if (result == DurableAckResult.COMPLETE_PERSISTED && completedSnapshot[0] != null) {
            deletePhotoFiles(context, completedSnapshot[0]);
        }
        return result;
    }

    /**
     * 为测试暴露的 ack 读-改-写逻辑。
     */
    @VisibleForTesting
    @NonNull
    public static DurableAckResult acknowledgeWithCommitter(@Nullable Txn txn,
                                                            @Nullable String orderId,
                                                            @Nullable String ownerToken,
                                                            @Nullable String acknowledgedId,
                                                            @NonNull AckCommitter committer) {
        // Repeats the ownership and required-ack checks before copying, so rejected calls report
        // REJECTED rather than PERSIST_FAILED.
        if (!isOwnedBy(txn, orderId, ownerToken) || isBlank(acknowledgedId)) {
            return DurableAckResult.REJECTED;
        }
        if (txn.requiredAcks == null || !txn.requiredAcks.contains(acknowledgedId)) {
            return DurableAckResult.REJECTED;
        }

        // Acknowledges a serialized deep copy, so the passed record is left unchanged when the
        // commit fails; a copy that cannot be rebuilt counts as PERSIST_FAILED.
        Txn updated = deserializeTxn(serializeTxn(txn));
        if (updated == null) {
            return DurableAckResult.PERSIST_FAILED;
        }
        // Example: with requiredAcks [a, b] and ackedIds [a], acknowledging b returns COMPLETE and
        // goes to saveComplete. Acknowledging a again stays PENDING and rewrites the same ackedIds
        // through savePending.
        AckResult ack = acknowledge(updated, orderId, ownerToken, acknowledgedId);
        if (ack == AckResult.PENDING) {
            return committer.savePending(updated) ? DurableAckResult.PENDING_PERSISTED
                    : DurableAckResult.PERSIST_FAILED;
        }
        if (ack == AckResult.COMPLETE) {
            return committer.saveComplete(updated) ? DurableAckResult.COMPLETE_PERSISTED
                    : DurableAckResult.PERSIST_FAILED;
        }
        // Reached only if the copy fails the checks that acknowledge repeats.
        return DurableAckResult.REJECTED;
    }

    /**
     * savePending runs while required acks remain and saveComplete runs once all are present; each
     * returns whether its commit succeeded.
     */
    public interface AckCommitter {
        boolean savePending(@NonNull Txn txn);

        boolean saveComplete(@NonNull Txn txn);
    }

    /**
     * clear returns whether the stored record was removed; abortWithCommitter also treats any
     * RuntimeException from it as a failed removal.
     */
    public interface AbortCommitter {
        boolean clear();
    }

    @VisibleForTesting
    @NonNull
    public static AbortResult abortWithCommitter(@Nullable Txn txn,
                                                 @Nullable String orderId,
                                                 @Nullable String ownerToken,
                                                 @NonNull AbortCommitter committer) {
        // Copies the record before clearing so the returned snapshot stays independent; a
        // serialization exception, a null copy or a failed clear each yields PERSIST_FAILED with
        // no snapshot.
        if (!isOwnedBy(txn, orderId, ownerToken)) {
            return new AbortResult(AbortStatus.NOT_OWNER, null);
        }

        Txn snapshot = null;
        try {
            snapshot = deserializeTxn(serializeTxn(txn));
        } catch (RuntimeException ignored) {
        }
        if (snapshot == null) {
            return new AbortResult(AbortStatus.PERSIST_FAILED, null);
        }
        try {
            if (committer.clear()) {
                return new AbortResult(AbortStatus.CLEARED, snapshot);
            }
            return new AbortResult(AbortStatus.PERSIST_FAILED, null);
        } catch (RuntimeException ignored) {
            return new AbortResult(AbortStatus.PERSIST_FAILED, null);
        }
    }

    /**
     * 把 acknowledgment 记录到事务中。
     * 调用方仍需在 commit 成功后才能认为它已持久化。
     */
    @VisibleForTesting
    @NonNull
    public static AckResult acknowledge(@Nullable Txn txn,
                                        @Nullable String orderId,
                                        @Nullable String ownerToken,
                                        @Nullable String acknowledgedId) {
        // Mutates txn in place; durability is left to the caller's commit.
        if (!isOwnedBy(txn, orderId, ownerToken) || isBlank(acknowledgedId)) {
            return AckResult.REJECTED;
        }
        // An empty requiredAcks list rejects every ID, so a record can never complete without at
        // least one required ack.
        if (txn.requiredAcks == null || !txn.requiredAcks.contains(acknowledgedId)) {
            return AckResult.REJECTED;
        }
        if (txn.ackedIds == null) {
            txn.ackedIds = new ArrayList<>();
        }
        // Duplicate acknowledgements are not added twice, so repeating an ack leaves ackedIds
        // unchanged.
        if (!txn.ackedIds.contains(acknowledgedId)) {
            txn.ackedIds.add(acknowledgedId);
        }
        return txn.ackedIds.containsAll(txn.requiredAcks)
                ? AckResult.COMPLETE
                : AckResult.PENDING;
    }

    /**
     * 返回仍需 acknowledgement 的 accepted ID。
     */
    @NonNull
    public static ArrayList<String> getPendingAcks(@Nullable Txn txn) {
        // Keeps requiredAcks order and skips blank entries; an unacknowledged ID that appears
        // twice in requiredAcks is returned twice.
        ArrayList<String> result = new ArrayList<>();
        if (txn == null || txn.requiredAcks == null || txn.requiredAcks.isEmpty()) {
            return result;
        }
        LinkedHashSet<String> acked = new LinkedHashSet<>();
        if (txn.ackedIds != null) {
            acked.addAll(txn.ackedIds);
        }
        for (String id : txn.requiredAcks) {
            if (!isBlank(id) && !acked.contains(id)) {
                result.add(id);
            }
        }
        return result;
    }

    /**
     * 返回未被 done key 引用的本地照片路径（orphan）。
     */
    @VisibleForTesting
    @NonNull
    public static ArrayList<String> getOrphanPhotoPaths(@Nullable Txn txn) {
        // A path is an orphan when its key is not done and no done key maps to the same path
        // string. Example: photoPaths {a:/x, b:/y, c:/x} with doneKeys [a] gives donePaths {/x}; b
        // adds /y, while c is kept because /x is shared with a done key. The result is [/y], in
        // HashMap iteration order.
        ArrayList<String> result = new ArrayList<>();
        if (txn == null || txn.photoPaths == null || txn.photoPaths.isEmpty()) {
            return result;
        }
        LinkedHashSet<String> done = new LinkedHashSet<>();
        if (txn.doneKeys != null) {
            done.addAll(txn.doneKeys);
        }
        LinkedHashSet<String> donePaths = new LinkedHashSet<>();
        for (String key : done) {
            String path = txn.photoPaths.get(key);
            if (!isBlank(path)) {
                donePaths.add(path);
            }
        }
        LinkedHashSet<String> orphanPaths = new LinkedHashSet<>();
        for (Map.Entry<String, String> entry : txn.photoPaths.entrySet()) {
            String path = entry.getValue();
            if (!done.contains(entry.getKey())
                    && !isBlank(path)
                    && !donePaths.contains(path)) {
                orphanPaths.add(path);
            }
        }
        result.addAll(orphanPaths);
        return result;
    }

    /**
     * 删除 orphan 照片文件。
     */
    public static void deletePhotoFiles(@NonNull Context context, @NonNull Txn txn) {
        // Each path is handed to PickedMediaFileStore.deleteIfInImports as an image; a
        // RuntimeException from one path is swallowed so the remaining paths are still tried.
        for (String path : getOrphanPhotoPaths(txn)) {
            try {
                PickedMediaFileStore.deleteIfInImports(
                        context,
                        new java.io.File(path),
                        PickedMediaFileStore.MediaKind.IMAGE
                );
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * Same as deletePhotoFiles.
     */
    public static void cleanupPhotoFiles(@NonNull Context context, @NonNull Txn txn) {
        deletePhotoFiles(context, txn);
    }

    /**
     * 从已提交的持久化状态加载事务。旧字段/记录在存在时会被 one-time migration 到 order-scoped key。
     * @param migrate 是否 migrate 旧事务
     */
    @Nullable
    public static Txn loadTxn(@NonNull SharedPreferences prefs,
                              @NonNull String orderId,
                              boolean migrate) {
        // A readable per-order record wins outright: if its order ID differs, the result is null
        // and the legacy key is not consulted. Only a missing or unparseable per-order entry falls
        // through to the legacy record.
        String orderScopedKey = txnKeyForOrder(orderId);
        String json = prefs.getString(orderScopedKey, null);
        Txn txn = parseTxn(json);
        if (txn != null) {
            return matchesOrderId(txn, orderId) ? txn : null;
        }
        if (!migrate) {
            return null;
        }

        String legacyJson = prefs.getString(TXN_JSON_KEY, null);
        Txn legacyTxn = parseTxn(legacyJson);
        // The legacy record is used only when its orderId, or its snapshot's orderId, equals the
        // requested one.
        if (!matchesOrderId(legacyTxn, orderId)) {
            return null;
        }

        // Migrates a copy, so if the commit fails the caller still gets the unmodified legacy
        // record and the legacy key stays in place.
        Txn migratedTxn = deserializeTxn(serializeTxn(legacyTxn));
        if (migratedTxn == null) {
            return legacyTxn;
        }
        migratedTxn.orderId = orderId;
        migratedTxn.updatedAtMillis = System.currentTimeMillis();
        try {
            Map<String, String> entries = new LinkedHashMap<>();
            // Writing the new key and removing the legacy key in one commit means a later read
            // finds exactly one of them.
            entries.put(orderScopedKey, serializeTxnSafe(migratedTxn));
            entries.put(TXN_JSON_KEY, null);
            if (commitEntries(prefs, entries)) {
                return migratedTxn;
            }
        } catch (RuntimeException ignored) {
            return legacyTxn;
        }
        return legacyTxn;
    }

    public static boolean matchesOrderId(@Nullable Txn txn, @NonNull String orderId) {
        if (txn == null) {
            return false;
        }
        // Uses getOrderId, so a record whose orderId is blank still matches through its snapshot.
        String txnOrderId = getOrderId(txn);
        return orderId.equals(txnOrderId);
    }

    /**
     * 序列化为 JSON 并保存到 SharedPreferences。
     * @return true 如果保存成功
     */
    public static boolean saveTxnWithKey(@NonNull SharedPreferences prefs,
                                         @NonNull String key,
                                         @NonNull Txn txn) {
        // Stamps the time before serializing so the stored JSON carries it, and restores the old
        // value when commit returns false so the object matches what is stored.
        long previousUpdatedAtMillis = txn.updatedAtMillis;
        txn.updatedAtMillis = System.currentTimeMillis();
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(key, serializeTxnSafe(txn));
        boolean committed = commitEntries(prefs, entries);
        if (!committed) {
            txn.updatedAtMillis = previousUpdatedAtMillis;
        }
        return committed;
    }

    /**
     * Delegates to saveTxnWithKey without changing behavior.
     */
    public static boolean saveTxnUnderKey(@NonNull SharedPreferences prefs,
                                          @NonNull String key,
                                          @NonNull Txn txn) {
        return saveTxnWithKey(prefs, key, txn);
    }

    @Nullable
    public static Txn parseTxn(@Nullable String json) {
        // Tries GsonUtils first and falls back to the built-in Gson through deserializeTxn; both
        // paths normalize, and blank input returns null.
        if (isBlank(json)) {
            return null;
        }
        try {
            Txn parsed = GsonUtils.fromJson(json, Txn.class);
            if (parsed != null) {
                normalizeTxn(parsed);
                return parsed;
            }
        } catch (RuntimeException ignored) {
        }
        return deserializeTxn(json);
    }

    /**
     * 将事务序列化为 JSON，失败或为空时回退到内置 Gson。
     */
    @NonNull
    public static String serializeTxnSafe(@NonNull Txn txn) {
        // Uses GsonUtils output unless it throws or is blank, in which case the built-in Gson
        // result is returned.
        String json = null;
        try {
            json = GsonUtils.toJson(txn);
        } catch (RuntimeException ignored) {
        }
        return isBlank(json) ? serializeTxn(txn) : json;
    }

    @VisibleForTesting
    @Nullable
    public static Txn deserializeTxn(@NonNull String json) {
        try {
            // Malformed JSON raises Gson's JsonSyntaxException, a RuntimeException, which is
            // caught here and turned into null.
            Txn txn = GSON.fromJson(json, Txn.class);
            if (txn == null) {
                return null;
            }
            normalizeTxn(txn);
            return txn;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /**
     * 规范化 Txn 的集合字段（防止 JSON 中缺失字段导致的 null pointer），并补全订单号与进程会话号。
     */
    public static void normalizeTxn(@NonNull Txn txn) {
        // Fills null collections in place, so code elsewhere can iterate them without null checks.
        if (txn.pendingIds == null) {
            txn.pendingIds = new ArrayList<>();
        }
        if (txn.acceptedIds == null) {
            txn.acceptedIds = new ArrayList<>();
        }
        if (txn.photoPaths == null) {
            txn.photoPaths = new HashMap<>();
        }
        if (txn.doneKeys == null) {
            txn.doneKeys = new ArrayList<>();
        }
        if (txn.extras == null) {
            txn.extras = new HashMap<>();
        }
        if (txn.skippedIds == null) {
            txn.skippedIds = new ArrayList<>();
        }
        if (txn.requiredAcks == null) {
            txn.requiredAcks = new ArrayList<>();
        }
        if (txn.ackedIds == null) {
            txn.ackedIds = new ArrayList<>();
        }
        // Copies the snapshot's order ID only when orderId is blank, so an explicit orderId is
        // never replaced.
        if (isBlank(txn.orderId) && txn.snapshot != null) {
            txn.orderId = txn.snapshot.orderId;
        }
        if (isBlank(txn.processSessionId)) {
            // A blank session ID is filled with the current process ID, so a record stored without
            // one takes on the ID of whichever process loads it first.
            txn.processSessionId = AppProcessSession.getProcessId();
        }
    }

    @VisibleForTesting
    public static void normalizeTxnForTest(@NonNull Txn txn) {
        normalizeTxn(txn);
    }

    @NonNull
    public static SharedPreferences getPrefs(@NonNull Context context) {
        // Uses the application context so the caller's context is not retained; the same name
        // opens the same preferences file for every caller.
        return context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    @Nullable
    public static String getOrderId(@Nullable Txn txn) {
        if (txn == null) {
            return null;
        }
        // An explicit orderId takes priority over the snapshot's.
        if (!isBlank(txn.orderId)) {
            return txn.orderId;
        }
        return txn.snapshot == null ? null : txn.snapshot.orderId;
    }

    /**
     * A missing order ID throws instead of returning false. The order ID is stamped and normalized
     * before taking the lock, mutating the caller's object even when the save is then refused.
     */
    public static boolean saveTxnIfAllowed(@NonNull Context context, @NonNull Txn txn) {
        String orderId = getOrderId(txn);
        if (isBlank(orderId)) {
            throw new IllegalArgumentException("orderId is required");
        }
        txn.orderId = orderId;
        normalizeTxn(txn);
        synchronized (LOCK) {
            SharedPreferences prefs = getPrefs(context);
            Txn existing = loadTxn(prefs, orderId, true);
            // Refused only when another owner's record still has pending photos in a live state.
            if (!canSave(existing, txn)) {
                return false;
            }
            // When the same owner already holds a record with pending photos, the stored record is
            // kept, nothing is written and true is returned. Example: stored PENDING with
            // pendingIds [p1] for owner A gives false for owner B and true, with no write, for
            // owner A; a COMPLETE record with no pending IDs is overwritten.
            if (isPendingOwnedBy(existing, txn)) {
                return true;
            }
            return saveTxnUnderKey(prefs, txnKeyForOrder(orderId), txn);
        }
    }

    @VisibleForTesting
    public static boolean canSave(@Nullable Txn existing, @NonNull Txn txn) {
        String orderId = getOrderId(txn);
        if (isBlank(orderId) || isBlank(txn.ownerToken)) {
            return false;
        }
        // A caller without a token is refused even when no record exists.
        return !hasPendingPhotos(existing) || isOwnedBy(existing, orderId, txn.ownerToken);
    }

    @VisibleForTesting
    public static boolean isPendingOwnedBy(@Nullable Txn existing, @NonNull Txn txn) {
        // Requires a live record with pending IDs that belongs to the same order and token as txn.
        return hasPendingPhotos(existing) && isOwnedBy(existing, getOrderId(txn), txn.ownerToken);
    }

    @VisibleForTesting
    public static boolean isNewPhotoPath(@Nullable Txn txn,
                                         @Nullable String orderId,
                                         @Nullable String ownerToken,
                                         @Nullable String path) {
        // Blank paths are never new; with no record every non-blank path is new, and a record
        // owned by someone else makes every path not new.
        if (isBlank(path)) {
            return false;
        }
        if (txn == null) {
            return true;
        }
        if (!isOwnedBy(txn, orderId, ownerToken)) {
            return false;
        }
        for (String existingPath : txn.photoPaths.values()) {
            // Compares with isSamePath, so "/a/../b" and "/b" count as the same file when
            // canonical paths resolve.
            if (isSamePath(path, existingPath)) {
                return false;
            }
        }
        return true;
    }

    @VisibleForTesting
    public static boolean isAcceptable(@Nullable Txn txn,
                                       @Nullable String ackId,
                                       @Nullable LinkedHashSet<String> consumedIds) {
        // A null consumed set means no consumed-ID filtering; a blank ackId is never acceptable.
        return !hasPendingPhotos(txn)
                && !isBlank(ackId)
                && (consumedIds == null || !consumedIds.contains(ackId));
    }

    @VisibleForTesting
    @NonNull
    public static String serializeTxn(@NonNull Txn txn) {
        // Serializes with the built-in Gson, which both the deep copies and the serializeTxnSafe
        // fallback rely on.
        return GSON.toJson(txn);
    }

    @VisibleForTesting
    @NonNull
    public static String txnKeyForOrder(@Nullable String orderId) {
        // The length prefix keeps keys distinct for IDs that contain "_": "A12" becomes
        // "txn_json_order_3_A12", and null and "" both become "txn_json_order_0_".
        String safeOrderId = orderId == null ? "" : orderId;
        return TXN_JSON_ORDER_KEY_PREFIX + safeOrderId.length() + "_" + safeOrderId;
    }

    @VisibleForTesting
    public static boolean commitEntries(@NonNull SharedPreferences prefs, @NonNull Map<String, String> entries) {
        // Records the prior string only for keys that already exist, so rollback can put those
        // back and remove keys the commit created.
        Map<String, String> previousEntries = new LinkedHashMap<>();
        Set<String> previousKeys = new LinkedHashSet<>();
        for (String key : entries.keySet()) {
            if (prefs.contains(key)) {
                previousKeys.add(key);
                previousEntries.put(key, prefs.getString(key, null));
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        applyEntries(editor, entries);
        boolean committed;
        try {
            // A commit that returns false may already have changed the in-memory values, which is
            // why both failure paths write the previous state back.
            committed = editor.commit();
        } catch (RuntimeException | Error e) {
            SharedPreferences.Editor rollbackEditor = prefs.edit();
            for (String key : entries.keySet()) {
                if (previousKeys.contains(key)) {
                    rollbackEditor.putString(key, previousEntries.get(key));
                } else {
                    rollbackEditor.remove(key);
                }
            }
            // The rollback is applied without waiting and the original exception is rethrown, so
            // callers still see the failure.
            rollbackEditor.apply();
            throw e;
        }
        if (!committed) {
            SharedPreferences.Editor rollbackEditor = prefs.edit();
            for (String key : entries.keySet()) {
                if (previousKeys.contains(key)) {
                    rollbackEditor.putString(key, previousEntries.get(key));
                } else {
                    rollbackEditor.remove(key);
                }
            }
            rollbackEditor.apply();
        }
        return committed;
    }

    public static void applyEntries(@NonNull SharedPreferences.Editor editor,
                                    @NonNull Map<String, String> entries) {
        // A null value removes the key; any other value is stored as a string.
        for (Map.Entry<String, String> entry : entries.entrySet()) {
            if (entry.getValue() == null) {
                editor.remove(entry.getKey());
            } else {
                editor.putString(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * 保存已消费 ID 集合。
     */
    public static boolean writeConsumedTxnIds(@NonNull SharedPreferences prefs,
                                              @Nullable LinkedHashSet<String> ids) {
        // Copies the set into a list so it serializes as a JSON array in iteration order; a null
        // set is stored as an empty array.
        ArrayList<String> idList = new ArrayList<>();
        if (ids != null) {
            idList.addAll(ids);
        }
        String json = GSON.toJson(idList, getStringListType());
        Map<String, String> entries = new LinkedHashMap<>();
        entries.put(CONSUMED_IDS_KEY, json);
        return commitEntries(prefs, entries);
    }

    /**
     * 从 SharedPreferences 加载已消费 ID 集合。
     */
    @NonNull
    public static LinkedHashSet<String> readConsumedTxnIds(@NonNull SharedPreferences prefs) {
        // Drops null and empty entries and duplicates while keeping the first occurrence's order;
        // a missing or empty stored value gives an empty set.
        String json = prefs.getString(CONSUMED_IDS_KEY, null);
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (isBlank(json)) {
            return result;
        }
        ArrayList<String> list = GSON.fromJson(json, getStringListType());
        if (list != null) {
            for (String s : list) {
                if (s != null && s.length() > 0) {
                    result.add(s);
                }
            }
        }
        return result;
    }

    /**
     * 将 ID 加入已消费集合（有界：仅保留最新 MAX_CONSUMED_IDS 条）。
     */
    public static void addBoundedId(@NonNull LinkedHashSet<String> ids,
                                    @NonNull String ackId) {
        // Evicts from the front, oldest insertion first. Example: holding 32 IDs and adding a new
        // one gives 33, so the first inserted ID is removed. Re-adding an existing ID keeps its
        // original position, so it can still be evicted as the oldest.
        ids.add(ackId);
        while (ids.size() > MAX_CONSUMED_IDS) {
            Iterator<String> iterator = ids.iterator();
            iterator.next();
            iterator.remove();
        }
    }

    /**
     * Applies the same MAX_CONSUMED_IDS bound as addBoundedId; acknowledgeDurably uses it when a
     * transaction completes.
     */
    public static void addConsumedId(@NonNull LinkedHashSet<String> ids, @NonNull String ackId) {
        addBoundedId(ids, ackId);
    }

    /**
     * Reads the stored consumed list through readConsumedTxnIds; saveComplete uses it inside LOCK.
     */
    public static LinkedHashSet<String> loadConsumedIds(@NonNull SharedPreferences prefs) {
        return readConsumedTxnIds(prefs);
    }

    /**
     * Returns the shared built-in Gson instance that saveComplete uses to serialize the consumed
     * list.
     */
    public static Gson getGson() {
        return GSON;
    }

    /**
     * Returns the shared list type, so reads and writes of the consumed list use the same element
     * type.
     */
    public static Type getStringListType() {
        return STRING_LIST_TYPE;
    }
}
