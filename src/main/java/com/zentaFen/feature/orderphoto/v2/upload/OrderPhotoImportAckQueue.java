/*
 * Holds pending import acknowledgements in a concurrent map keyed by owner, batch and photo ids,
 * so adding the same triple twice keeps only the latest entry. Entries with any blank id are never
 * stored; removal works on one entry or on every entry of an owner and batch. Bulk removal walks a
 * copied list, so removing entries does not disturb the loop.
 */
package com.zentaFen.feature.orderphoto.v2.upload;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 记录待确认的导入照片，按 ownerId/batchId/photoId 三段坐标保存。
 */
final class OrderPhotoImportAckQueue {

    /**
     * The map key is built from the three ids by Ack.key, and the value is the entry itself.
     */
    public final ConcurrentMap<String, Ack> acks = new ConcurrentHashMap<>();

    public OrderPhotoImportAckQueue() {}

    public void add(Ack ack) {
        // A null entry, or one with a null or empty id, is dropped without error.
        if (ack == null || isBlank(ack.ownerId)
                || isBlank(ack.batchId) || isBlank(ack.photoId)) {
            return;
        }
        // put replaces any earlier entry that has the same three ids.
        acks.put(Ack.keyOf(ack), ack);
    }

    public void remove(Ack ack) {
        if (ack == null) {
            return;
        }
        acks.remove(Ack.keyOf(ack));
    }

    /**
     * A null ownerId or batchId matches nothing, since isSameValue is false whenever its first
     * argument is null.
     */
    public void removeMatching(String ownerId, String batchId) {
        // Iterates a copy, so each removal changes the map but not the list being walked.
        for (Ack ack : snapshot()) {
            if (isSameValue(ownerId, ack.ownerId) && isSameValue(batchId, ack.batchId)) {
                remove(ack);
            }
        }
    }

    public List<Ack> snapshot() {
        return new ArrayList<>(acks.values());
    }

    public static boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * Null on the left is never equal, not even to another null.
     */
    public static boolean isSameValue(String left, String right) {
        return left != null && left.equals(right);
    }

    public static final class Ack {
        public final String ownerId;
        public final String batchId;
        public final String photoId;

        public Ack(String ownerId, String batchId, String photoId) {
            this.ownerId = ownerId;
            this.batchId = batchId;
            this.photoId = photoId;
        }

        public static String keyOf(Ack a) {
            return a.key();
        }

        public final String key() {
            // For example, ("ab", "c", "d") encodes as "2:ab1:c1:d" and ("a", "bc", "d") as
            // "1:a2:bc1:d", so the two triples get different keys.
            return encodePart(ownerId) + encodePart(batchId) + encodePart(photoId);
        }

        // 以"长度:内容"编码，避免拼接后产生歧义
        public static String encodePart(String value) {
            // Null is encoded like the empty string, so both give "0:".
            if (value == null) {
                value = "";
            }
            return value.length() + ":" + value;
        }
    }
}
