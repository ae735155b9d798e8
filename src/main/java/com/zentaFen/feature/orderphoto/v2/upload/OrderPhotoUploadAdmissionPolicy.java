package com.zentaFen.feature.orderphoto.v2.upload;

import java.io.File;
import java.io.IOException;
import java.util.List;

final class OrderPhotoUploadAdmissionPolicy {

    public enum Match {
        MATCHED,
        ABSENT,
        CONFLICT,
        UNKNOWN
    }

    public static final class Snapshot {
        public final String key;
        public final String path;
        public final String token;

        public Snapshot(String key, String path, String token) {
            this.key = key;
            this.path = path;
            this.token = token;
        }
    }

    public OrderPhotoUploadAdmissionPolicy() {}

    public static boolean isBlank(String value) {
        return value == null || value.length() == 0;
    }

    public static String canonicalOrAbsolutePath(String path) {
        String normalized = path;
        if (normalized.startsWith("file://")) {
            normalized = normalized.substring(7);
        }
        File file = new File(normalized);
        try {
            return file.getCanonicalPath();
        } catch (IOException ignored) {
            return file.getAbsolutePath();
        }
    }

    public static Match matchSnapshot(
            String key,
            String path,
            String token,
            List<Snapshot> snapshots
    ) {
        if (snapshots == null) return Match.UNKNOWN;

        Snapshot matched = null;
        int count = 0;
        for (Snapshot snapshot : snapshots) {
            // A null request key never equals anything here, so it ends up as ABSENT.
            if (snapshot == null || !equalsNullSafe(key, snapshot.key)) continue;
            count++;
            matched = snapshot;
        }

        if (count == 0) return Match.ABSENT;
        // Two snapshots with the same key count as a conflict; neither is picked.
        if (count > 1 || matched == null) return Match.CONFLICT;

        if (!samePath(path, matched.path)) return Match.CONFLICT;
        // Tokens are compared only when both sides are non-empty; if either is empty, the path
        // match alone decides MATCHED.
        if (!isBlank(token)
                && !isBlank(matched.token)
                && !equalsNullSafe(token, matched.token)) {
            return Match.CONFLICT;
        }
        return Match.MATCHED;
    }

    public static boolean equalsNullSafe(String left, String right) {
        // Unlike the store's helper, two nulls are not equal here.
        return left != null && left.equals(right);
    }

    public static boolean samePath(String left, String right) {
        // Null or empty paths never match, not even each other.
        return !isBlank(left)
                && !isBlank(right)
                && canonicalOrAbsolutePath(left).equals(canonicalOrAbsolutePath(right));
    }
}
