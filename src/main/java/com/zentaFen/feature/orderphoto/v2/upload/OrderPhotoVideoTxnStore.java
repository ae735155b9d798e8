/*
 * Persists one video-processing transaction per order id as a JSON string in a private
 * SharedPreferences file, under keys prefixed with "order_". Each read-then-write runs inside the
 * shared LOCK. Records are parsed back with Gson and discarded unless orderId, txnId, ownerToken
 * and stage are non-empty. Callers identify a record by key, source path and token, and the
 * sourcePath argument is compared with the stored txnId field. insertTxn creates records,
 * saveIfMatching and updateCheckpoint rewrite them, and takeTxn, removeMatching and consumeHandoff
 * delete them.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.zentaFen.feature.orderphoto.process.AppProcessSession;

/**
 * 视频压缩/缩略图事务持久化仓库
 * <p>
 * 使用 SharedPreferences 同步提交存储事务。
 */
public final class OrderPhotoVideoTxnStore {

    /** SharedPreferences 文件名 */
    public static final String PREFS_NAME = "order_photo_video_process_txn_v2";
    /**
     * Every key passed to the Persistence from createPersistence is stored with this prefix, so
     * key "123" is stored as "order_123".
     */
    public static final String KEY_PREFIX = "order_";

    /** 同步锁，确保并发安全 */
    public static final Object LOCK = new Object();

    /** Gson 实例（复用避免多次创建） */
    public static final Gson GSON = new Gson();

    /** 压缩阶段 */
    public static final String STAGE_COMPRESS = "compress";
    /** 缩略图阶段 */
    public static final String STAGE_THUMBNAIL = "thumbnail";
    /** 交付阶段 */
    public static final String STAGE_HANDOFF = "handoff";

    /** 事务数据 */
    public static final class Txn {
        /**
         * A record survives loading only if orderId, txnId, ownerToken and stage are non-empty; see
         * isValid. Every other field is optional.
         */
        public String orderId;
        public String txnId;
        public String ownerToken;
        public String attemptId;
        public String sourcePath;
        public String outputPath;
        public String stage;
        public boolean needCompress;
        public String watermarkAddress;
        public int sourceType;
        /** JSON of the UploadPhoto the video is filed under. */
        public String pendingPhotoJson;
        public String importTxnId;
        public String importTime;
        public String thumbnailPath;
        public boolean handoffEmitted;
        /** 写入事务时所在进程的标识。 */
        public String processId;
    }

    /** 存储接口 */
    public interface Persistence {
        /** 读取值，key 不存在返回 null */
        String read(String key);

        /** 写入值，成功返回 true */
        boolean write(String key, String value);

        /** 删除 key，成功返回 true */
        boolean remove(String key);
    }

    /** 创建 SharedPreferences 持久化实现 */
    public static Persistence createPersistence(Context context) {
        // The application context is used so the returned Persistence does not hold on to an
        // activity.
        final SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return new Persistence() {
            /** 读取值 */
            @Override
            public String read(String key) {
                return prefs.getString(storageKey(key), null);
            }

            /** 写入值 */
            @Override
            public boolean write(String key, String value) {
                // commit writes synchronously and returns whether it succeeded, and callers use
                // that as their own result.
                return prefs.edit()
                        .putString(storageKey(key), value)
                        .commit();
            }

            /** 删除 key */
            @Override
            public boolean remove(String key) {
                return prefs.edit()
                        .remove(storageKey(key))
                        .commit();
            }
        };
    }

    /** 插入事务（仅当不存在时插入） */
    public static boolean insertTxn(Persistence persistence, Txn txn) {
        // Validation runs before the lock is taken. The process id is filled in on the caller's
        // object, so the argument is changed even when the insert then fails.
        if (persistence == null || !isValid(txn)) return false;
        ensureProcessId(txn);
        synchronized (LOCK) {
            // An existing valid record for the same order id blocks the insert. A stored record
            // that fails to parse or validate does not block it and is overwritten.
            if (loadTxn(persistence, txn.orderId) != null) return false;
            // The record is stored under orderId, so later lookups must use the order id as key.
            return persistence.write(txn.orderId, toJson(txn));
        }
    }

    /** 判断是否存在指定 key 的事务 */
    public static boolean exists(Persistence persistence, String key) {
        return findTxn(persistence, key) != null;
    }

    /** 查找事务（返回副本），不存在返回 null */
    public static Txn findTxn(Persistence persistence, String key) {
        if (persistence == null || isEmpty(key)) return null;
        synchronized (LOCK) {
            // Each call parses the stored JSON again, so the returned object is separate from
            // storage and from other callers.
            return loadTxn(persistence, key);
        }
    }

    /** 检查存储中的事务是否匹配 key/sourcePath/token */
    public static boolean matchesStored(Persistence persistence, String key, String sourcePath, String token) {
        if (persistence == null) return false;
        synchronized (LOCK) {
            return matches(loadTxn(persistence, key), key, sourcePath, token);
        }
    }

    /** 取出并移除匹配的事务，返回事务副本；匹配失败返回 null */
    public static Txn takeTxn(Persistence persistence, String key, String sourcePath, String token) {
        if (persistence == null) return null;
        synchronized (LOCK) {
            Txn current = loadTxn(persistence, key);
            // Key, source path and token must equal the stored orderId, txnId and ownerToken. A
            // null argument only matches a null field, which a loaded record cannot have, so null
            // arguments always fail.
            if (!matches(current, key, sourcePath, token)) return null;
            // If the remove commit fails, null is returned even though the match succeeded.
            return persistence.remove(key) ? copyOf(current) : null;
        }
    }

    /** 移除匹配的事务，返回是否成功 */
    public static boolean removeMatching(Persistence persistence, String key, String sourcePath, String token) {
        return takeTxn(persistence, key, sourcePath, token) != null;
    }

    /** 保存事务（仅当与存储中的事务匹配时保存） */
    public static boolean saveIfMatching(
            Persistence persistence,
            String key,
            String sourcePath,
            String token,
            Txn txn
    ) {
        // The new record must carry the same key, source path and token, and must be valid, so
        // this call cannot change the identity fields or the owner token. updateCheckpoint is what
        // changes the token.
        if (persistence == null || !matches(txn, key, sourcePath, token) || !isValid(txn)) return false;
        synchronized (LOCK) {
            Txn current = loadTxn(persistence, key);
            // Writes only if the stored record still matches. The check and the write sit under
            // one lock, so no other caller in this process can write between them.
            return matches(current, key, sourcePath, token) && persistence.write(key, toJson(txn));
        }
    }

    /**
     * 原子更新 resume checkpoint：将 token 更新为新值。
     *
     * @param persistence 存储实现
     * @param key         事务 key
     * @param sourcePath  源文件路径（用于校验事务有效性）
     * @param newToken    新的 resume token
     * @return 更新后的事务副本，失败返回 null
     */
    public static Txn updateCheckpoint(Persistence persistence, String key, String sourcePath, String newToken) {
        if (persistence == null || isEmpty(key) || isEmpty(sourcePath) || isEmpty(newToken)) return null;
        synchronized (LOCK) {
            Txn current = loadTxn(persistence, key);
            // The stored owner token is passed as the expected token, so only key and source path
            // are checked here and any current token is accepted.
            if (!matches(current, key, sourcePath, current == null ? null : current.ownerToken)) return null;
            Txn updated = copyOf(current);
            updated.ownerToken = newToken;
            // Returns a fresh copy so the caller cannot change the object just written.
            return persistence.write(key, toJson(updated)) ? copyOf(updated) : null;
        }
    }

    /** 生成 Key（添加前缀） */
    public static String storageKey(String key) {
        return KEY_PREFIX + key;
    }

    /** 校验事务有效性 */
    public static boolean isValid(Txn txn) {
        return txn != null
                && !isEmpty(txn.orderId)
                && !isEmpty(txn.txnId)
                && !isEmpty(txn.ownerToken)
                && !isEmpty(txn.stage);
    }

    /** 检查字符串是否为空 */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** 为事务填充 processId（若为空则填本进程 ID）。 */
    public static void ensureProcessId(Txn txn) {
        if (txn != null && isEmpty(txn.processId)) {
            // Filled in only when empty, so an id already set on the record is kept.
            txn.processId = AppProcessSession.getProcessId();
        }
    }

    /** 判断字符串是否相等（null 安全） */
    public static boolean equalsNullSafe(String left, String right) {
        // Two nulls count as equal here, unlike in the admission policy's helper.
        if (left == null) return right == null;
        return left.equals(right);
    }

    /** 判断事务是否匹配 key/sourcePath/token */
    public static boolean matches(Txn txn, String key, String sourcePath, String token) {
        return txn != null
                && equalsNullSafe(key, txn.orderId)
                && equalsNullSafe(sourcePath, txn.txnId)
                && equalsNullSafe(token, txn.ownerToken);
    }

    /** 从存储读取事务（返回副本） */
    public static Txn loadTxn(Persistence persistence, String key) {
        // Throws if persistence is null; the other methods here check for that before calling.
        return parseTxn(persistence.read(key));
    }

    /** 解析 JSON 字符串为事务对象 */
    public static Txn parseTxn(String json) {
        if (isEmpty(json)) return null;
        try {
            // Gson leaves fields missing from the JSON at their defaults: null, false or 0.
            Txn txn = GSON.fromJson(json, Txn.class);
            return isValid(txn) ? txn : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    /** 深拷贝事务（通过 JSON 序列化避免引用污染） */
    public static Txn copyOf(Txn txn) {
        if (txn == null) return null;
        // The JSON round trip yields a separate object. Because parseTxn validates, copying an
        // invalid record returns null.
        return parseTxn(toJson(txn));
    }

    /** 序列化事务为 JSON 字符串 */
    public static String toJson(Txn txn) {
        if (txn == null) return null;
        return GSON.toJson(txn);
    }

    /**
     * 消费交付阶段的事务：仅当事务处于交付阶段、已完成交付且 handoffToken 一致时删除事务记录。
     *
     * @param handoffToken 交付时的 token；与存储中的 handoffToken 不一致则拒绝
     * @return true 表示已删除（成功消费），false 表示未删除
     */
    public static boolean consumeHandoff(Persistence persistence, String key, String handoffToken) {
        if (persistence == null || isEmpty(key) || isEmpty(handoffToken)) return false;
        synchronized (LOCK) {
            Txn current = loadTxn(persistence, key);
            // The record is deleted only when it is in the handoff stage with handoffEmitted set
            // and its importTxnId equals the given token; in any other state it stays in place.
            if (current == null || !STAGE_HANDOFF.equals(current.stage)) return false;
            if (!current.handoffEmitted) return false;
            if (!equalsNullSafe(handoffToken, current.importTxnId)) return false;
            return persistence.remove(key);
        }
    }
}
