/*
 * Collects wall-clock millisecond timestamps for each phase of one OkHttp call, which
 * CDNEventListener fills in field by field, and turns them into Sentry timing data. When report()
 * runs for a call with no recorded error and a URL carrying a static or dynamic mark, it sends one
 * "http.detect" transaction with chained DNS, TCP, SSL, TTFB and Response child spans. It then
 * sends one standalone transaction per phase. DNS, connect and secure-connect times of 0 or below
 * count as missing and trigger fallbacks.
 */
package com.zentaFen.monitor.cdn;

import android.net.Uri;
import android.text.TextUtils;

import com.sensorsdata.analytics.android.sdk.SALog;
import com.zentaFen.common.APPSentryHelper;
import com.calneno.common.util.DateUtils;

import io.sentry.ISpan;
import io.sentry.Instrumenter;
import io.sentry.ITransaction;
import io.sentry.Sentry;
import io.sentry.SentryDate;
import io.sentry.SentryLongDate;
import io.sentry.TransactionContext;
import io.sentry.TransactionOptions;

import java.util.Random;

public final class CDNEvent {
    public static final String CATEGORY = "cdn";

    /**
     * The full request URL, query included; report() looks for the static/dynamic marks here
     * before stripping the query for tagging.
     */
    final String url;

    public String clid;
    public String traceId;
    String remoteIp = "";
    String requestBody;
    String errorMessage;
    long responseBodySize;
    /**
     * Matches the -1 that the listener writes into callEndTime and connectEndTime when a call or
     * connect attempt fails.
     */
    public static final long UNSET_TIME = -1L;
    /**
     * The phase timestamps below are milliseconds from now(), and each stays 0 until its listener
     * callback fires.
     */
    long callStartTime;
    long dnsStartTime;
    long dnsEndTime;
    long connectStartTime;
    long secureConnectStartTime;
    long secureConnectEndTime;
    long connectEndTime;
    long connectionAcquiredTime;
    long requestHeadersStartTime;
    long requestHeadersEndTime;
    long requestBodyStartTime;
    long requestBodyEndTime;
    long responseHeadersStartTime;
    long responseHeadersEndTime;
    long responseBodyStartTime;
    long responseBodyEndTime;
    long connectionReleasedTime;
    long callEndTime;

    public CDNEvent(String url) {
        this.url = url;
    }

    private static long clampToUnset(long value) {
        return Math.max(UNSET_TIME, value);
    }

    private static SentryDate toSentryDate(long time) {
        // SentryLongDate holds nanoseconds, so the millisecond timestamps go through
        // DateUtils.millisToNanos first.
        return new SentryLongDate(DateUtils.millisToNanos(time));
    }

    /**
     * The transaction starts at the recorded phase time rather than at the moment of the call, and
     * is bound to the current Sentry scope.
     */
    private static TransactionOptions buildOptions(long startTime) {
        TransactionOptions options = new TransactionOptions();
        options.setBindToScope(true);
        options.setStartTimestamp(toSentryDate(startTime));
        return options;
    }

    static long now() {
        return DateUtils.currentTimeMillis();
    }

    /**
     * Draws each of the length characters uniformly from the 62 digits and ASCII letters; a length
     * of 0 or less gives an empty string.
     */
    public static String randomString(int length) {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        StringBuilder stringBuilder = new StringBuilder();
        Random random = new Random();

        for(int i = 0; i < length; ++i) {
            int index = random.nextInt(chars.length());
            stringBuilder.append(chars.charAt(index));
        }

        return stringBuilder.toString();
    }

    public static String generateRequestId() {
        // Current time formatted with MMddHHmmss, a hyphen, then 25 random characters; CDNMonitor
        // sends this as the value of the mark parameter.
        return DateUtils.format(DateUtils.currentTimeMillis(), "MMddHHmmss") + "-" + randomString(25);
    }

    /**
     * Records one phase as its own top-level transaction named by op, from start to end, keeping
     * whatever status the transaction already has.
     */
    private static void addSpan(String url, String sourceType, String op, long start, long end) {
        final ISpan span = startTransaction(url, sourceType, op, start);
        span.finish(span.getStatus(), toSentryDate(end));
    }

    /**
     * Applies the same timing rules as reportTransaction, but reports each phase as a separate
     * transaction through addSpan.
     */
    private void reportDetailSpans(String url, String sourceType) {
        long dnsStart = dnsStartTime;
        long dnsEnd = dnsEndTime;
        // Both DNS times must be positive; otherwise DNS becomes a zero-length span at
        // connectionAcquiredTime, as when OkHttp reuses a pooled connection and fires no DNS
        // events.
        if (dnsStart <= 0 || dnsEnd <= 0) {
            // 未提供 dnsStart/dnsEnd, 则使用连接时间
            dnsStart = connectionAcquiredTime;
            dnsEnd = dnsStart;
        }

        addSpan(url, sourceType, "http.detect.dns", dnsStart, dnsEnd);

        long tcpStart = dnsEnd;
        long tcpEnd = secureConnectStartTime;
        long sslEnd = secureConnectEndTime;
        // Example: dnsEnd 1000, no TLS times, connectStart 1000 and connectEnd 1040 give TCP
        // 1000–1040 and SSL 1040–1040; with no connect times either, TCP and SSL both sit at 1000
        // with zero length.
        if (tcpEnd <= 0 || sslEnd <= 0) {
            if (connectStartTime <= 0 || connectEndTime <= 0) {
                // 无连接时间, 则将 TCP 阶段设置到 0 时长
                tcpEnd = tcpStart;
            } else {
                // 无 Secure, 则使用非 Secure 的连接结束时间
                tcpEnd = connectEndTime;
            }
            // SSL 阶段为 0 时长
            sslEnd = tcpEnd;
        }
        long sslStart = tcpEnd;

        addSpan(url, sourceType, "http.detect.tcp", tcpStart, tcpEnd);
        addSpan(url, sourceType, "http.detect.ssl", sslStart, sslEnd);

        // Request body 的阶段不跟踪
        long bodyStart = sslEnd;
        // Response 首包到达阶段
        // 使用响应体开始时间点
        long ttfbEnd = responseBodyStartTime;

        // 跟踪 TTFB
        addSpan(url, sourceType, "http.detect.ttfb", bodyStart, ttfbEnd);

        // 跟踪 RECV 阶段
        long recvStart = bodyStart;
        // The response span starts where TTFB starts, not where it ends, so it covers waiting for
        // the first byte and the body download together.
        long recvEnd = responseBodyEndTime;
        addSpan(url, sourceType, "http.detect.response", recvStart, recvEnd);
    }

    /**
     * Builds a single transaction that starts at the DNS start, with child spans chained so each
     * begins at the previous span's finish date.
     */
    private void reportTransaction(String url, String sourceType) {
        long dnsStart = dnsStartTime;
        long dnsEnd = dnsEndTime;
        if (dnsStart <= 0 || dnsEnd <= 0) {
            // 未提供 dnsStart/dnsEnd, 则使用连接时间
            dnsStart = connectionAcquiredTime;
            dnsEnd = dnsStart;
        }

        ITransaction transaction = Sentry.startTransaction(new TransactionContext("http.detect", "network detect"), buildOptions(dnsStart));
        transaction.setTag("http.url", url);
        transaction.setTag("http.sourceType", sourceType);

        ISpan span = transaction.startChild("http.dns", "DNS", toSentryDate(dnsStart), Instrumenter.SENTRY);
        span.finish(span.getStatus(), toSentryDate(dnsEnd));

        // TCP starts where DNS finished; the branch below decides how TCP and SSL end.
        span = transaction.startChild("http.tcp", "TCP", span.getFinishDate(), Instrumenter.SENTRY);
        // With TLS times, TCP runs until secureConnectStartTime and SSL covers the handshake up to
        // secureConnectEndTime.
        if (secureConnectStartTime > 0 && secureConnectEndTime > 0) {
            span.finish(span.getStatus(), toSentryDate(secureConnectStartTime));

            span = transaction.startChild("http.ssl", "SSL", span.getFinishDate(), Instrumenter.SENTRY);
            span.finish(span.getStatus(), toSentryDate(secureConnectEndTime));
        } else if (connectStartTime > 0 && connectEndTime > 0) {
            span.finish(span.getStatus(), toSentryDate(connectEndTime));

            span = transaction.startChild("http.ssl", "SSL", span.getFinishDate(), Instrumenter.SENTRY);
            span.finish(span.getStatus(), span.getStartDate());
        } else {
            // With no connect events, TCP and SSL are both zero-length at the DNS end.
            span.finish(span.getStatus(), span.getStartDate());
            span = transaction.startChild("http.ssl", "SSL", span.getFinishDate(), Instrumenter.SENTRY);
            span.finish(span.getStatus(), span.getStartDate());
        }

        // TTFB 与 Response 均从 SSL 阶段结束开始
        ISpan ttfbSpan = transaction.startChild("http.ttfb", "TTFB", span.getFinishDate(), Instrumenter.SENTRY);
        ttfbSpan.finish(ttfbSpan.getStatus(), toSentryDate(responseBodyStartTime));

        // span still refers to the SSL span here, so Response also starts at the SSL end, in
        // parallel with TTFB.
        span = transaction.startChild("http.response", "Response", span.getFinishDate(), Instrumenter.SENTRY);
        span.finish(span.getStatus(), toSentryDate(responseBodyEndTime));

        // The whole transaction ends at callEndTime, which is positive here because failed calls
        // carry an error message and never reach this method.
        transaction.finish(transaction.getStatus(), toSentryDate(callEndTime));
    }

    private static ITransaction startTransaction(String url, String sourceType, String name, long startTime) {
        ITransaction transaction = Sentry.startTransaction(new TransactionContext(name, "network detect"), buildOptions(startTime));
        transaction.setTag("http.url", url);
        transaction.setTag("http.sourceType", sourceType);
        return transaction;
    }

    /**
     * The listener calls this at call end or on failure; any exception is caught and logged, so a
     * reporting error never propagates into the OkHttp callback.
     */
    public void report() {
        try {
            Uri.Builder url = Uri.parse(this.url).buildUpon();
            if (!TextUtils.isEmpty(requestBody) && requestBody.contains("=")) {
                url.appendQueryParameter("request_method", "POST");
                url.toString();
            }

            // The marks are checked on the unmodified URL because CDNMonitor adds them as query
            // parameters, which the stripping below removes.
            boolean isStatic = CDNMonitor.isStaticUrl(this.url);
            boolean isDynamic = CDNMonitor.isDynamicUrl(this.url);

            String urlWithoutParams = url.clearQuery().fragment(null).toString();
            // A URL that holds both marks is reported as static.
            String sourceType = isStatic ? "static" : "dynamic";

            // Calls that recorded an error are skipped, and so are URLs without a mark, including
            // paths that isMonitored accepts without one.
            if (TextUtils.isEmpty(this.errorMessage) && (isStatic || isDynamic)) {
                APPSentryHelper.init();
                reportTransaction(urlWithoutParams, sourceType);
                reportDetailSpans(urlWithoutParams, sourceType);
            }
        } catch (Exception e) {
            SALog.i("SA.SensorsDataAPI", CATEGORY + e);
        }
    }
}
