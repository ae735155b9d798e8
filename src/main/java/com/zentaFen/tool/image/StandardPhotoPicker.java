/*
 * Builds system Photo Picker intents, parses their results into ordered, deduplicated and capped
 * URI lists, and tracks persistable read grants for picked content URIs. The launch builders clamp
 * the count to the picker limit and choose the single or multiple contract. takeGrant takes a
 * grant, saveGrant records it per uid with a timestamp in private SharedPreferences, and
 * removeGrantIfMatches drops the record. releaseGrantIfUnused gives a grant up only when no
 * transaction store or saved entry still refers to it. Grant work synchronizes on one lock shared
 * with ImagePickerTxnStore, and takeGrant runs cleanup of old entries at most every five minutes.
 */
package com.zentaFen.tool.image;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.os.ext.SdkExtensions;
import android.provider.MediaStore;

import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.feature.orderphoto.upload.OrderPhotoImportTxnStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.cordova.plugin.ImagePickerTxnStore;
import org.apache.cordova.plugin.PublishNoteCopyTxnStore;

public final class StandardPhotoPicker {
    /**
     * Default limit returned by orDefaultLimit when no limit is given.
     */
    public static final int MAX_SELECTION = 9;
    public static final int REQUEST_CODE = 23040;
    public static final String GRANTS_PREFS = "standard_photo_picker_grants";
    /**
     * Each grant is two entries sharing a uid: uri_<uid> holds the URI string and time_<uid> holds
     * the wall-clock millis when saveGrant wrote it.
     */
    public static final String URI_KEY_PREFIX = "uri_";
    public static final String TIME_KEY_PREFIX = "time_";
    /**
     * 7 days = 604,800,000 ms, compared with differences of System.currentTimeMillis.
     */
    public static final long GRANT_MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000L;
    /**
     * 5 minutes = 300,000 ms, measured with SystemClock.elapsedRealtime.
     */
    public static final long CLEANUP_INTERVAL_MS = 5 * 60 * 1000L;
    /**
     * elapsedRealtime of the last cleanup; 0 means none has run in this process.
     */
    public static final AtomicLong lastCleanupTime = new AtomicLong(0L);

    /**
     * Sets lastCleanupTime first, so a direct call also restarts the five-minute interval. An
     * entry is expired when its time is missing, zero or at least GRANT_MAX_AGE_MS old; a grant
     * saved 8 days ago is 691,200,000 ms old and is removed. The permission is then released only
     * if the entry was removed or already absent and nothing else uses it.
     */
    public static void cleanExpiredGrants(@NonNull final Context context) {
        lastCleanupTime.set(SystemClock.elapsedRealtime());
        synchronized (getGrantLock()) {
            SharedPreferences prefs = StandardPhotoPicker.getGrantPrefs(context);
            long now = System.currentTimeMillis();
            for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
                String key = entry.getKey();
                if (!key.startsWith(URI_KEY_PREFIX) || !(entry.getValue() instanceof String)) {
                    continue;
                }
                String uid = key.substring(URI_KEY_PREFIX.length());
                long grantedAt = prefs.getLong(TIME_KEY_PREFIX + uid, 0L);
                if (grantedAt <= 0L || now - grantedAt >= GRANT_MAX_AGE_MS) {
                    Uri uri = Uri.parse((String) entry.getValue());
                    if (removeGrantIfMatches(context, uid, uri)) {
                        releaseGrantIfUnused(context, uri);
                    }
                }
            }
        }
    }

    @NonNull
    public static ImageLaunch createImageLaunch(@NonNull final Context context, final int maxItems, final int selectedCount) {
        // For example, maxItems 9 with 7 already selected gives 2; with 9 selected it gives 0, and
        // checkRemaining throws IllegalArgumentException.
        final int remaining = remainingCount(maxItems, selectedCount);
        checkRemaining(remaining);
        final int count = clampMaxItems(context, remaining);
        final PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                .build();
        final Intent intent;
        // PickMultipleVisualMedia requires a limit above 1, so a single slot uses PickVisualMedia.
        if (count == 1) {
            intent = new ActivityResultContracts.PickVisualMedia().createIntent(context, request);
        } else {
            intent = new ActivityResultContracts.PickMultipleVisualMedia(count).createIntent(context, request);
        }
        // maxCount is the clamped count, which is lower than remaining when the picker limit is
        // smaller.
        return new ImageLaunch(intent, count);
    }

    /**
     * Pairs a picker intent with the item count it was built for.
     */
    public static final class ImageLaunch {
        @NonNull
        public final Intent intent;
        public final int maxCount;

        public ImageLaunch(@NonNull final Intent intent, final int maxCount) {
            this.intent = intent;
            this.maxCount = maxCount;
        }

        @NonNull
        public Intent getIntent() {
            return intent;
        }

        public int getMaxCount() {
            return maxCount;
        }
    }

    @NonNull
    public static Intent createPickImageIntent(@NonNull final Context context) {
        return createVideoLaunch(context, 1).getIntent();
    }

    @NonNull
    public static ImageLaunch createVideoLaunch(@NonNull final Context context, final int maxItems) {
        // Counts of 0 or below become 1; only counts above 1 go through clampMaxItems, which can
        // only lower them.
        final int count = Math.max(1, maxItems);
        final int actualCount = count > 1 ? clampMaxItems(context, count) : count;
        final PickVisualMediaRequest request = new PickVisualMediaRequest.Builder()
                .setMediaType(ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE)
                .build();
        final Intent intent;
        if (actualCount == 1) {
            intent = new ActivityResultContracts.PickVisualMedia().createIntent(context, request);
        } else {
            intent = new ActivityResultContracts.PickMultipleVisualMedia(actualCount).createIntent(context, request);
        }
        return new ImageLaunch(intent, actualCount);
    }

    @NonNull
    public static List<Uri> getPickedUris(@NonNull final Intent data) {
        final LinkedHashSet<Uri> uris = new LinkedHashSet<>();
        if (data.getClipData() != null) {
            final ClipData clipData = data.getClipData();
            for (int i = 0; i < clipData.getItemCount(); i++) {
                final Uri uri = clipData.getItemAt(i).getUri();
                if (uri != null) {
                    uris.add(uri);
                }
            }
        }
        final Uri dataUri = data.getData();
        if (dataUri != null) {
            uris.add(dataUri);
        }
        return new ArrayList<>(uris);
    }

    @NonNull
    public static Object getGrantLock() {
        return ImagePickerTxnStore.grantLifecycleLock();
    }

    /**
     * Linear scan of every uri_ entry for an exact string match. It takes no lock itself, so
     * callers such as isGrantAvailable hold the grant lock.
     */
    public static boolean hasPersistedGrant(@NonNull final Context context, @NonNull final String uriValue) {
        for (Map.Entry<String, ?> entry : getGrantPrefs(context).getAll().entrySet()) {
            if (entry.getKey().startsWith(URI_KEY_PREFIX) && uriValue.equals(entry.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null or empty input gives false. Otherwise the result is true when a saved grant holds this
     * exact string or an order photo import transaction has accepted it.
     */
    public static boolean isGrantAvailable(@NonNull final Context context, @Nullable final String uriValue) {
        if (uriValue == null || uriValue.length() == 0) {
            return false;
        }
        synchronized (getGrantLock()) {
            return hasPersistedGrant(context, uriValue)
                    || OrderPhotoImportTxnStore.isAcceptedInAnyTxn(context, uriValue);
        }
    }

    @SuppressLint({"NewApi", "ClassVerificationFailure"})
    public static boolean isPhotoPickerAvailable() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && SdkExtensions.getExtensionVersion(Build.VERSION_CODES.R) >= 2);
    }

    public static int orDefaultLimit(@Nullable final Integer maxItems) {
        return maxItems == null ? MAX_SELECTION : maxItems;
    }

    @NonNull
    public static List<Uri> limitUris(@Nullable final List<Uri> pickedUris, final int maxItems) {
        if (pickedUris == null || pickedUris.isEmpty() || maxItems <= 0) {
            return Collections.emptyList();
        }
        final LinkedHashSet<Uri> uris = new LinkedHashSet<>();
        for (Uri uri : pickedUris) {
            if (uri != null) {
                uris.add(uri);
            }
            if (uris.size() >= maxItems) {
                break;
            }
        }
        return new ArrayList<>(uris);
    }

    @NonNull
    public static List<Uri> parseResultList(final int resultCode,
                                           @Nullable final Intent data, final int maxItems) {
        // A cancelled result, missing data or a non-positive limit gives an empty list. maxItems
        // also picks the parsing contract, in the same way the launch builders picked it.
        if (resultCode != Activity.RESULT_OK || data == null || maxItems <= 0) {
            return Collections.emptyList();
        }
        final List<Uri> pickedUris;
        if (maxItems == 1) {
            final Uri uri = new ActivityResultContracts.PickVisualMedia().parseResult(resultCode, data);
            pickedUris = uri == null ? Collections.emptyList() : Collections.singletonList(uri);
        } else {
            pickedUris = new ActivityResultContracts.PickMultipleVisualMedia(maxItems).parseResult(resultCode, data);
        }
        return limitUris(pickedUris, maxItems);
    }

    @Nullable
    public static Uri parseSingleResult(final int resultCode, @Nullable final Intent data) {
        // Uses the fallback parser with a limit of 1 and returns its first URI or null.
        final List<Uri> uris = parseResultWithFallback(resultCode, data, 1);
        return uris.isEmpty() ? null : uris.get(0);
    }

    /**
     * Like {@link #parseResultList}, but falls back to the intent's clip data and data URI
     * when the contract returns nothing.
     */
    @NonNull
    public static List<Uri> parseResultWithFallback(final int resultCode,
                                      @Nullable final Intent data, final int maxItems) {
        if (resultCode != Activity.RESULT_OK || data == null || maxItems <= 0) {
            return Collections.emptyList();
        }
        final List<Uri> pickedUris;
        if (maxItems == 1) {
            final Uri uri = new ActivityResultContracts.PickVisualMedia().parseResult(resultCode, data);
            pickedUris = uri == null ? Collections.emptyList() : Collections.singletonList(uri);
        } else {
            pickedUris = new ActivityResultContracts.PickMultipleVisualMedia(maxItems).parseResult(resultCode, data);
        }

        // Only when the contract yields nothing are the clip data and data URI read directly
        // through getPickedUris.
        final List<Uri> uris = pickedUris == null || pickedUris.isEmpty()
                ? getPickedUris(data) : pickedUris;
        return limitUris(uris, maxItems);
    }

    /**
     * Does nothing for null or non-content URIs. The read permission is kept while either
     * transaction store has a live reference or isGrantAvailable finds a saved or accepted one;
     * otherwise it is released, and a release failure is ignored.
     */
    public static void releaseGrantIfUnused(@NonNull final Context context, @Nullable final Uri uri) {
        if (uri == null || !"content".equalsIgnoreCase(uri.getScheme())) {
            return;
        }
        synchronized (getGrantLock()) {
            String uriValue = uri.toString();
            if (ImagePickerTxnStore.isGrantReferencedByLiveTxn(context, uriValue)
                    || PublishNoteCopyTxnStore.isGrantReferencedByLiveTxn(context, uriValue)
                    || isGrantAvailable(context, uriValue)) {
                return;
            }
            try {
                context.getContentResolver().releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (SecurityException | IllegalArgumentException | UnsupportedOperationException ignored) {
            }
        }
    }

    /**
     * Returns true when the uid has no saved URI, so cleanExpiredGrants still goes on to release.
     * Returns false when the saved URI differs, so a newer grant under the same uid is left alone;
     * otherwise it returns the commit result of deleting both entries.
     */
    public static boolean removeGrantIfMatches(@NonNull final Context context,
                                                      @NonNull final String uid,
                                                      @Nullable final Uri uri) {
        if (uid.length() == 0 || uri == null) {
            return false;
        }
        synchronized (getGrantLock()) {
            SharedPreferences prefs = getGrantPrefs(context);
            String uriKey = URI_KEY_PREFIX + uid;
            String savedUri = prefs.getString(uriKey, null);
            if (savedUri == null) {
                return true;
            }
            if (!uri.toString().equals(savedUri)) {
                return false;
            }
            return prefs.edit()
                    .remove(uriKey)
                    .remove(TIME_KEY_PREFIX + uid)
                    .commit();
        }
    }

    /**
     * Negative inputs count as 0: (9, 3) gives 6, (9, 12) gives 0 and (-1, 0) gives 0.
     */
    public static int remainingCount(final int maxSelection, final int selectedCount) {
        return Math.max(0, Math.max(0, maxSelection) - Math.max(0, selectedCount));
    }

    public static void checkRemaining(final int remaining) {
        if (remaining <= 0) {
            throw new IllegalArgumentException("remaining must be positive, was " + remaining);
        }
    }

    @SuppressLint({"NewApi", "ClassVerificationFailure"})
    public static int clampMaxItems(@NonNull final Context context, final int maxItems) {
        if (maxItems <= 0) {
            return 0;
        }
        if (isPhotoPickerAvailable()) {
            return Math.min(maxItems, MediaStore.getPickImagesMaxLimit());
        }
        return maxItems;
    }

    /**
     * Accepts only a non-empty uid and a content URI. Writes the URI and the current wall-clock
     * time in one synchronous commit, replacing any earlier grant under the same uid, and returns
     * the commit result.
     */
    public static boolean saveGrant(@NonNull final Context context,
                                   @NonNull final String uid,
                                   @Nullable final Uri uri) {
        if (uid.length() == 0 || uri == null || !"content".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        synchronized (getGrantLock()) {
            return getGrantPrefs(context)
                    .edit()
                    .putString(URI_KEY_PREFIX + uid, uri.toString())
                    .putLong(TIME_KEY_PREFIX + uid, System.currentTimeMillis())
                    .commit();
        }
    }

    /**
     * Runs cleanup when none has run yet or at least 300,000 ms have passed. compareAndSet lets
     * only one of several concurrent callers that read the same lastTime go ahead.
     */
    public static void cleanupIfDue(@NonNull final Context context) {
        long now = SystemClock.elapsedRealtime();
        long lastTime = lastCleanupTime.get();
        if (lastTime != 0L && now - lastTime < CLEANUP_INTERVAL_MS) {
            return;
        }
        if (!lastCleanupTime.compareAndSet(lastTime, now)) {
            return;
        }
        cleanExpiredGrants(context);
    }

    /**
     * Runs due cleanup before taking the permission, both under the grant lock. Returns false for
     * null or non-content URIs and when the provider refuses a persistable grant.
     */
    public static boolean takeGrant(@NonNull final Context context, @Nullable final Uri uri) {
        if (uri == null || !"content".equalsIgnoreCase(uri.getScheme())) {
            return false;
        }
        synchronized (getGrantLock()) {
            cleanupIfDue(context);
            try {
                context.getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                return true;
            } catch (SecurityException | IllegalArgumentException | UnsupportedOperationException ignored) {
                return false;
            }
        }
    }

    @NonNull
    public static SharedPreferences getGrantPrefs(@NonNull final Context context) {
        return context.getApplicationContext().getSharedPreferences(GRANTS_PREFS, Context.MODE_PRIVATE);
    }
}
