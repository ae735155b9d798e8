package com.zentaFen.feature.customservice.repository;

import androidx.annotation.Nullable;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.customservice.repository.bean.CSHotLineList;
import com.zentaFen.feature.language.LanguageUtils;
import com.calneno.common.util.GsonUtils;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Contact all kinds of hotline info to customer service.
 */
public final class CSHotlineCache {

    /**
     * Cache hotline info.<br/>
     * Key is ($userID, $languageText), data is hotline info json.
     */
    public static final Map<CacheKey, String> cache = new ConcurrentHashMap<>();

    /**
     * Judge input text is null or empty.
     */
    public static boolean isEmptyText(String text) {
        return isNullOrEmpty(text);
    }

    /**
     * Clear hotline cache.
     */
    public static void clearCache() {
        cache.clear();
    }

    /**
     * Get current hotline.<br/>
     * If no userID or languageText, return null.
     *
     * @return Return contact info of hotline if there is.
     */
    @Nullable
    public static String getCurrentHotline() {
        // Reads the account and language on every call, so after a user or language switch the
        // lookup misses the old entry without needing clearCache. Returns null when either part is
        // empty.
        return getHotline(ZZCApplication.getInstance().getAccount().getUserId(), LanguageUtils.getCurrentLanguage());
    }

    /**
     * Get hotLine.<br/>
     * If inputUserID or inputLanguageText is null or empty, return null.
     *
     * @param inputUserID       User id.
     * @param inputLanguageText Current app language.
     * @return Return hotline info if there is, otherwise return null.
     */
    @Nullable
    public static String getHotline(String inputUserID, String inputLanguageText) {
        CacheKey key = CacheKey.of(inputUserID, inputLanguageText);
        // CacheKey.of returns null for a null or empty part, and ConcurrentHashMap.get throws on a
        // null key, so this check must stay.
        return key == null ? null : cache.get(key);
    }

    /**
     * Judge last cached hotline's userID and language is current.<br/>
     * If done, it is to say, is valid to refresh with new hotline info.
     *
     * @param newHotLineUserID       Request get hotline info's userID.
     * @param newHotLineLanguageText Request get hotline info's languageText.
     * @return If two IDs are the same, return <code>true</code>, otherwise return <code>false</code>.
     */
    public static boolean isCurrentKey(String newHotLineUserID, String newHotLineLanguageText) {
        String currentUserID = ZZCApplication.getInstance().getAccount().getUserId();
        String currentLanguageText = LanguageUtils.getCurrentLanguage();
        // Lets a caller drop a response whose request user or language no longer matches the
        // current one.
        return isSameKey(newHotLineUserID, newHotLineLanguageText, currentUserID, currentLanguageText);
    }

    /**
     * Judge <code>inputString</code> is null or empty.<br/>
     * One of the conditions is satisfied, and return <code>true</code>, otherwise return
     * <code>false</code>.
     *
     * @param inputString Input String.
     * @return If input String is null or empty, return <code>true</code>, otherwise return
     * <code>false</code>.
     */
    public static boolean isNullOrEmpty(@Nullable String inputString) {
        return inputString == null || inputString.isEmpty();
    }

    /**
     * Judge two key is the same.
     *
     * @param user1ID Request hotline input user1ID.
     * @param user1Language Request hotline input user1Language.
     * @param user2ID Another request hotline input user2ID.
     * @param user2Language Another request hotline input user2Language.
     * @return If same, return <code>true</code>, otherwise return <code>false</code>.
     */
    public static boolean isSameKey(String user1ID, String user1Language,
                                    String user2ID, String user2Language) {
        CacheKey key1 = CacheKey.of(user1ID, user1Language);
        CacheKey key2 = CacheKey.of(user2ID, user2Language);
        // False when the first pair has an empty part. When only the second pair does,
        // key1.equals(null) is also false. Two empty pairs never count as the same.
        return key1 != null && key1.equals(key2);
    }

    /**
     * Save success get network hotline to cache.
     *
     * @param hotLineListCallback Success get hotline call back.
     */
    public static void saveHotLineList(String updateUserID, String updateLanguageText,
                                       @Nullable CSHotLineList hotLineListCallback) {
        if (hotLineListCallback == null) {
            return;
        }

        try {
            // Stored as JSON text. If serialization throws, the put is skipped and any earlier
            // entry for this key stays as it was.
            String hotlineJson = GsonUtils.toJson(hotLineListCallback);
            putHotlineJson(updateUserID, updateLanguageText, hotlineJson);
        } catch (RuntimeException exception) {
            // Serialization failure is ignored, nothing is cached.
        }
    }

    /**
     * Put hotline json to cache.<br/>
     * If <code>keyUserID</code> or <code>keyLanguageText</code> is null or empty, do not put to
     * cache.<br/>
     *
     * @param keyUserID       Put json inputUserID.
     * @param keyLanguageText Put json inputLanguageText.
     * @param hotlineJson     Put json content value.
     */
    public static void putHotlineJson(String keyUserID, String keyLanguageText, @Nullable String hotlineJson) {
        CacheKey key = CacheKey.of(keyUserID, keyLanguageText);
        // A null or empty json counts as no data and keeps any earlier entry. A null json would
        // also make put throw.
        if (key == null || isNullOrEmpty(hotlineJson)) {
            return;
        }
        // Replaces any earlier json for the same user and language.
        cache.put(key, hotlineJson);
    }

    /**
     * Key for hotline cache.
     */
    public static final class CacheKey {
        /**
         * Final fields keep the hash fixed while the key sits in the map.
         */
        public final String userId;
        public final String language;

        /**
         * Returns null when either part is null or empty, so keys built here always hold two
         * non-empty strings.
         */
        public static @Nullable CacheKey of(String inputUserID, String inputLanguageText) {
            if (isEmptyText(inputUserID) || isEmptyText(inputLanguageText)) {
                return null;
            }

            return new CacheKey(inputUserID, inputLanguageText);
        }

        public CacheKey(String userId, String language) {
            this.userId = userId;
            this.language = language;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof CacheKey)) {
                return false;
            }

            CacheKey another = (CacheKey) obj;
            // Exact, case-sensitive match on both fields, so "en" and "EN" are different keys.
            return this.userId.equals(another.userId) && this.language.equals(another.language);
        }

        @Override
        public int hashCode() {
            // Uses the same two fields as equals, so equal keys land in the same bucket.
            return Objects.hash(userId, language);
        }
    }
}
