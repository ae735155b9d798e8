package com.zentaFen.common;

import androidx.annotation.Nullable;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import io.sentry.ITransaction;
import io.sentry.Sentry;
import io.sentry.SentryLongDate;
import io.sentry.SpanStatus;
import io.sentry.TransactionOptions;

/**
 * Performance traces reported to Sentry: the customer-service video connection, and the
 * domestic (CRC) and international car searches from start to result.
 * This build has no Sentry project, so the DSN is empty and the SDK stays disabled: every
 * transaction is then a no-op and nothing leaves the device.
 */
public class APPSentryHelper {

    public static final String DSN = "";

    public static boolean initialized;
    @Nullable
    public static ITransaction traceTrans;
    @Nullable
    public static ITransaction domesticSearchTrans;
    @Nullable
    public static ITransaction internationalSearchTrans;

    /** Runs once; later calls do nothing. */
    public static synchronized void init() {
        if (initialized) return;
        initialized = true;
        Sentry.init(options -> {
            options.setDsn(DSN);
            options.setTracesSampleRate(1.0);
        });
    }

    /** Starts the customer-service video connection trace, replacing an unfinished one. */
    public static void startTrace() {
        finish(traceTrans, false);
        traceTrans = Sentry.startTransaction("csvideo.connect", "video");
    }

    public static void finishTrace() {
        finish(traceTrans, true);
        traceTrans = null;
    }

    public static void startDomesticSearchTrans() {
        finish(domesticSearchTrans, false);
        domesticSearchTrans = Sentry.startTransaction("crc.search", "search");
    }

    /** success false marks the search as failed; without a started search nothing happens. */
    public static void stopDomesticSearchTrans(boolean success) {
        finish(domesticSearchTrans, success);
        domesticSearchTrans = null;
    }

    public static void startInternationalSearchTrans(@Nullable Object searchInfo) {
        finish(internationalSearchTrans, false);
        internationalSearchTrans = Sentry.startTransaction("zzc.search", "search");
        if (searchInfo != null) {
            internationalSearchTrans.setData("searchInfo", String.valueOf(searchInfo));
        }
    }

    public static void stopInternationalSearchTrans(boolean success) {
        finish(internationalSearchTrans, success);
        internationalSearchTrans = null;
    }

    /** Adds each entry as a tag of the running international search. */
    public static void addInternationalSearchParams(@Nullable JSONObject params) {
        if (internationalSearchTrans == null || params == null) return;
        Iterator<String> keys = params.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            internationalSearchTrans.setTag(key, params.optString(key));
        }
    }

    /** Leaving the CRC list page ends its search if one is still running. */
    public static void onCrcPageDestroy(boolean success) {
        stopDomesticSearchTrans(success);
    }

    /** Leaving the booking page ends the international search if one is still running. */
    public static void onBookPageDestroy(boolean success) {
        stopInternationalSearchTrans(success);
    }

    /**
     * Reports a finished piece of work measured elsewhere (times in epoch milliseconds).
     */
    public static void reportLogicPerformanceTrans(String name, String op, long startTime, long endTime,
                                                   @Nullable Map<String, Object> tags,
                                                   @Nullable Map<String, Object> extra) {
        TransactionOptions options = new TransactionOptions();
        options.setStartTimestamp(new SentryLongDate(startTime * 1_000_000L));
        ITransaction transaction = Sentry.startTransaction(name, op, options);
        if (tags != null) {
            for (Map.Entry<String, Object> e : tags.entrySet()) {
                transaction.setTag(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        if (extra != null) {
            for (Map.Entry<String, Object> e : extra.entrySet()) {
                transaction.setData(e.getKey(), e.getValue());
            }
        }
        transaction.finish(SpanStatus.OK, new SentryLongDate(endTime * 1_000_000L));
    }

    public static void finish(@Nullable ITransaction transaction, boolean success) {
        if (transaction == null || transaction.isFinished()) return;
        transaction.finish(success ? SpanStatus.OK : SpanStatus.INTERNAL_ERROR);
    }
}
