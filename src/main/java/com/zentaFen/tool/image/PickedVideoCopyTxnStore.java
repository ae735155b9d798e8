/*
 * Keeps one JSON-encoded video copy transaction per flow key, so a copy-and-edit flow can be
 * checked and advanced step by step across restarts. Callers obtain a Persistence and pass it to
 * the static operations. The SharedPreferences-backed Persistence stores each flow under "flow_"
 * plus its key and commits synchronously. Every operation that reads and then writes or removes
 * runs under one static lock. Several operations only change a record whose flow key, source id,
 * target id and revision match the caller's. Records are always read back through parseTxn, so
 * malformed or incomplete entries read as absent, and records handed out are freshly decoded
 * objects.
 */
package com.zentaFen.tool.image;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * 已选视频复制事务的存储
 */
public final class PickedVideoCopyTxnStore {

    /**
     * Name of the private preferences file used by createPersistence; changing it would leave
     * records in the old file unread.
     */
    public static final String prefsFileName = "picked_video_copy_txn_v1";

    /**
     * 正在复制
     */
    public static final String copyingState = "copying";
    /**
     * 已复制
     */
    public static final String copiedState = "copied";
    public static final String editingState = "editing";
    public static final String storageNamespace = "short_video_editor";
    /**
     * Prepended to every flow key by storageKey, e.g. flow key "a1" is stored under "flow_a1".
     */
    public static final String flowKeyPrefix = "flow_";

    /**
     * Serializes the read-check-write steps of every operation in this process, so two callers
     * cannot both pass a match check on the same record and then both write; as a plain Java lock
     * it does not coordinate separate processes.
     */
    public static final Object lock = new Object();
    public static final Gson gson = new Gson();

    /**
     * Backend keyed by flow key; the operations pass the boolean result of write and remove
     * straight back to their callers, so false means the change was not stored.
     */
    public interface Persistence {

        String read(String namespace);

        boolean write(String namespace, String json);

        boolean remove(String namespace);
    }

    /**
     * One flow's record. isValidTxn requires flowKey, sourceId, targetId, editId, sourcePath,
     * targetPath and state to be non-empty and revision to be positive, while copiedPath, tag,
     * ready and updatedAt are optional.
     */
    public static final class Txn {
        public String flowKey;
        public String sourceId;
        /**
         * Bumped by advanceEditing; a caller still holding an older value fails every operation
         * guarded by fieldsMatch.
         */
        public long revision;
        public String state;
        public String sourcePath;
        public String copiedPath;
        public String targetId;
        public String targetPath;
        public String editId;
        public String tag;
        public boolean ready;
        /**
         * Wall-clock millis, overwritten on each insert, mark, advance or touch, so
         * caller-supplied values are never kept.
         */
        public long updatedAt;
    }

    /**
     * Uses the application context, so the returned object does not hold the caller's Activity.
     * Every key goes through storageKey, and commit makes each change synchronous and reports
     * whether it succeeded.
     */
    public static Persistence createPersistence(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(prefsFileName, Context.MODE_PRIVATE);
        return new Persistence() {
            @Override
            public String read(String namespace) {
                return prefs.getString(storageKey(namespace), null);
            }

            @Override
            public boolean write(String namespace, String json) {
                return prefs.edit().putString(storageKey(namespace), json).commit();
            }

            @Override
            public boolean remove(String namespace) {
                return prefs.edit().remove(storageKey(namespace)).commit();
            }
        };
    }

    /**
     * Inserts only when no valid record exists for the key. An existing valid record makes it
     * return false rather than overwrite, while an unreadable or invalid stored entry counts as
     * absent and is replaced.
     */
    public static boolean insertTxn(Persistence persistence, Txn txn) {
        if (persistence == null || !isValidTxn(txn)) {
            return false;
        }
        synchronized (lock) {
            Txn current = readTxn(persistence, txn.flowKey);
            if (current != null) {
                return false;
            }
            Txn next = copyTxn(txn);
            next.updatedAt = System.currentTimeMillis();
            return persistence.write(next.flowKey, toJson(next));
        }
    }

    /**
     * Deletes the record only if its flow key, source id, target id and revision all equal the
     * arguments. Returns a copy of what was deleted, or null on mismatch, absence or a failed
     * remove.
     */
    public static Txn removeTxn(Persistence persistence, String flowKey, String sourceId, String targetId, long revision) {
        if (persistence == null) {
            return null;
        }
        synchronized (lock) {
            Txn current = readTxn(persistence, flowKey);
            if (!fieldsMatch(current, flowKey, sourceId, targetId, revision)) {
                return null;
            }
            return persistence.remove(flowKey) ? copyTxn(current) : null;
        }
    }

    /**
     * 消费已复制的视频
     */
    public static Txn consumeCopiedTxn(Persistence persistence, String flowKey, String sourceId) {
        // Only a record in the copied state with a copied path is removed and returned. Target id
        // and revision are not checked, and a second call returns null because the record is gone.
        if (persistence == null || isEmpty(flowKey) || isEmpty(sourceId)) {
            return null;
        }
        synchronized (lock) {
            Txn current = readTxn(persistence, flowKey);
            if (current == null
                    || !flowKey.equals(current.flowKey)
                    || !sourceId.equals(current.sourceId)
                    || !copiedState.equals(current.state)
                    || isEmpty(current.copiedPath)) {
                return null;
            }
            return persistence.remove(flowKey) ? copyTxn(current) : null;
        }
    }

    /**
     * Moves a matching record to the copied state and stores where the copy landed. All other
     * fields, revision included, are kept, so the same identity still matches afterwards.
     */
    public static boolean markCopied(Persistence persistence, String flowKey, String sourceId, String targetId, long revision, String copiedPath) {
        if (persistence == null || isEmpty(copiedPath)) {
            return false;
        }
        synchronized (lock) {
            Txn current = readTxn(persistence, flowKey);
            if (!fieldsMatch(current, flowKey, sourceId, targetId, revision)) {
                return false;
            }
            Txn next = copyTxn(current);
            next.state = copiedState;
            next.copiedPath = copiedPath;
            next.updatedAt = System.currentTimeMillis();
            return persistence.write(flowKey, toJson(next));
        }
    }

    /**
     * Only the source id must match; target id and revision are not checked. The new target id and
     * edit id replace the old ones and revision goes up by one, e.g. 3 becomes 4, so callers still
     * holding 3 then fail markCopied, removeTxn, touchTxn and matchesTxn. Returns a copy of what
     * was written, or null if the write fails.
     */
    public static Txn advanceEditing(Persistence persistence, String flowKey, String sourceId, String targetId, String editId) {
        if (persistence == null || isEmpty(flowKey) || isEmpty(sourceId)
                || isEmpty(targetId) || isEmpty(editId)) {
            return null;
        }
        synchronized (lock) {
            Txn current = readTxn(persistence, flowKey);
            if (current == null || !sourceId.equals(current.sourceId)) {
                return null;
            }
            Txn next = copyTxn(current);
            next.targetId = targetId;
            next.editId = editId;
            next.revision = current.revision + 1;
            next.updatedAt = System.currentTimeMillis();
            return persistence.write(flowKey, toJson(next)) ? copyTxn(next) : null;
        }
    }

    /**
     * Replaces the stored record with the caller's txn, but both must carry the given flow key,
     * source id, target id and revision. Only the other fields, such as state, paths, tag and
     * ready, can change this way.
     */
    public static boolean touchTxn(Persistence persistence, String flowKey, String sourceId, String targetId, long revision, Txn txn) {
        if (persistence == null
                || !fieldsMatch(txn, flowKey, sourceId, targetId, revision)
                || !isValidTxn(txn)) {
            return false;
        }
        synchronized (lock) {
            Txn current = readTxn(persistence, flowKey);
            if (!fieldsMatch(current, flowKey, sourceId, targetId, revision)) {
                return false;
            }
            Txn next = copyTxn(txn);
            next.updatedAt = System.currentTimeMillis();
            return persistence.write(flowKey, toJson(next));
        }
    }

    /**
     * Lets a caller check whether its identity and revision are still current before starting work
     * that depends on them.
     */
    public static boolean matchesTxn(Persistence persistence, String flowKey, String sourceId, String targetId, long revision) {
        if (persistence == null) {
            return false;
        }
        synchronized (lock) {
            return fieldsMatch(readTxn(persistence, flowKey), flowKey, sourceId, targetId, revision);
        }
    }

    public static Txn loadTxn(Persistence persistence, String flowKey) {
        if (persistence == null || isEmpty(flowKey)) {
            return null;
        }
        synchronized (lock) {
            return readTxn(persistence, flowKey);
        }
    }

    /**
     * Applied both to input and to every parsed record, so a stored entry missing any required
     * field is treated as absent.
     */
    public static boolean isValidTxn(Txn txn) {
        return txn != null
                && !isEmpty(txn.flowKey)
                && !isEmpty(txn.sourceId)
                && !isEmpty(txn.targetId)
                && !isEmpty(txn.editId)
                && txn.revision > 0
                && !isEmpty(txn.sourcePath)
                && !isEmpty(txn.targetPath)
                && !isEmpty(txn.state);
    }

    /**
     * Uses equalsNullSafe, so a null argument matches only a null field. Records from readTxn
     * always have a non-empty flow key, source id and target id, so null arguments never match
     * them.
     */
    public static boolean fieldsMatch(Txn txn, String flowKey, String sourceId, String targetId, long revision) {
        return txn != null
                && equalsNullSafe(flowKey, txn.flowKey)
                && equalsNullSafe(sourceId, txn.sourceId)
                && equalsNullSafe(targetId, txn.targetId)
                && revision == txn.revision;
    }

    /**
     * Rejects a record whose own flowKey differs from the key it was stored under. flowKey must
     * not be null whenever a valid record is parsed, since equals is called on it.
     */
    public static Txn readTxn(Persistence persistence, String flowKey) {
        Txn txn = parseTxn(persistence.read(flowKey));
        return txn != null && flowKey.equals(txn.flowKey) ? txn : null;
    }

    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    public static boolean equalsNullSafe(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Empty input, malformed JSON (Gson reports it by throwing a RuntimeException), a JSON null
     * and any record failing isValidTxn all yield null.
     */
    public static Txn parseTxn(String json) {
        if (isEmpty(json)) {
            return null;
        }
        try {
            Txn txn = gson.fromJson(json, Txn.class);
            return isValidTxn(txn) ? txn : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static String toJson(Txn txn) {
        return txn == null ? null : gson.toJson(txn);
    }

    public static String storageKey(String flowKey) {
        return flowKey(flowKey);
    }

    public static String flowKey(String flowKey) {
        return flowKeyPrefix + flowKey;
    }

    /**
     * 经 JSON 往返得到的深拷贝
     */
    public static Txn copyTxn(Txn txn) {
        // Because the round trip goes through parseTxn, an invalid txn copies to null, so a copy
        // is only non-null after validation.
        return txn == null ? null : parseTxn(toJson(txn));
    }
}
