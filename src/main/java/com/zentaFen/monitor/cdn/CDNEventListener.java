/*
 * An OkHttp EventListener that stamps each phase of one call into its own CDNEvent, then forwards
 * every callback unchanged to an optional delegate. The event is created from the call's URL in
 * the constructor and filled in as OkHttp fires DNS, connect, TLS, header and body callbacks. It
 * is reported once, from callEnd or callFailed, after the request body has been read back as text
 * where possible. isMonitored is a static check on a call's path or CDN marks, separate from the
 * per-call timing.
 */
package com.zentaFen.monitor.cdn;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Handshake;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

public final class CDNEventListener extends EventListener {
    /**
     * Bound to the URL of the call passed to the constructor, so one listener instance corresponds
     * to one call.
     */
    private final CDNEvent event;

    /**
     * When set, this listener receives each callback after this class has recorded its timestamp;
     * null means no forwarding.
     */
    private final EventListener delegate;

    public CDNEventListener(@NonNull Call call, @Nullable EventListener delegate) {
        event = new CDNEvent(call.request().url().toString());
        this.delegate = delegate;
    }

    /**
     * 简单判断RequestBody 是否是text 内容(简单判断)
     *
     * @param buffer 二进制内容
     * @return 是否是文本
     */
    private static boolean isTextBody(Buffer buffer) {
        try {
            Buffer prefix = new Buffer();
            // Copies at most the first 64 bytes into a separate buffer, so reading code points
            // here leaves the original buffer intact for readRequestBody.
            long byteCount = buffer.size() < 64 ? buffer.size() : 64;
            buffer.copyTo(prefix, 0, byteCount);

            // Decodes up to 16 code points; an empty body is exhausted at once and counts as text.
            for (int i = 0; i < 16; i++) {
                if (prefix.exhausted()) {
                    break;
                }
                int codePoint = prefix.readUtf8CodePoint();
                // A control character that is not whitespace, such as NUL, marks the body as
                // binary; tab and newline pass.
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            // Any exception while copying or decoding makes the body count as non-text.
            return false;
        }
    }

    /**
     * 判断请求是否是监控的
     *
     * @param call Call
     * @return 是否是监控的
     */
    public static boolean isMonitored(Call call) {
        HttpUrl url = call.request().url();
        String path = url.encodedPath();
        // Two fixed rules on the encoded path accept calls even without a CDN mark: a prefix match
        // and an exact match.
        if (path.startsWith("/car/api/list/") || path.equals("/app/v2/index/zzc")) {
            return true;
        }
        // Otherwise the whole URL string, query included, must contain one of the marks.
        return CDNMonitor.isCdnUrl(url.toString());
    }

    private static String readRequestBody(RequestBody requestBody) {
        try {
            // A null body, a failure while writing it, or a non-text prefix all give null.
            if (requestBody == null) {
                return null;
            }
            Buffer buffer = new Buffer();
            requestBody.writeTo(buffer);

            // Get charset content
            Charset charset;
            // The charset comes from the Content-Type parameter and falls back to UTF-8 when there
            // is no content type or it names no charset.
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                charset = contentType.charset(StandardCharsets.UTF_8);
                if (charset == null) {
                    charset = StandardCharsets.UTF_8;
                }
            } else {
                charset = StandardCharsets.UTF_8;
            }

            if (CDNEventListener.isTextBody(buffer)) {
                return buffer.readString(charset);
            }
        } catch (Exception e) {
            return null;
        }
        return null;
    }

    @Override
    public void callEnd(Call call) {
        // callEndTime is taken before the body is read and reported, so that work falls outside
        // the measured call.
        event.callEndTime = CDNEvent.now();
        event.requestBody = CDNEventListener.readRequestBody(call.request().body());
        // The event is reported before the delegate sees callEnd.
        event.report();

        if (delegate != null) {
            delegate.callEnd(call);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        // Sets the end time to -1 and records the message; report() skips any event that has a
        // message, so a failed call produces no Sentry data.
        event.callEndTime = -1L;
        event.errorMessage = ioe.getMessage();
        event.requestBody = CDNEventListener.readRequestBody(call.request().body());
        event.report();

        if (delegate != null) {
            delegate.callFailed(call, ioe);
        }
    }

    @Override
    public void callStart(Call call) {
        event.callStartTime = CDNEvent.now();
        if (delegate != null) {
            delegate.callStart(call);
        }
    }

    @Override
    public void connectEnd(
            Call call,
            InetSocketAddress inetSocketAddress,
            Proxy proxy,
            @Nullable Protocol protocol) {
        event.connectEndTime = CDNEvent.now();
        if (delegate != null) {
            delegate.connectEnd(call, inetSocketAddress, proxy, protocol);
        }
    }

    @Override
    public void connectFailed(
            Call call,
            InetSocketAddress inetSocketAddress,
            Proxy proxy,
            @Nullable Protocol protocol,
            IOException ioe) {
        event.connectEndTime = -1L;
        // errorMessage is never cleared afterwards, so even if a later route connects and the call
        // succeeds, report() skips this call.
        event.errorMessage = ioe.getMessage();
        if (delegate != null) {
            delegate.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        }
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress,
                             Proxy proxy) {
        event.connectStartTime = CDNEvent.now();
        if (delegate != null) {
            delegate.connectStart(call, inetSocketAddress, proxy);
        }
    }

    @Override
    public void connectionAcquired(Call call, Connection connection) {
        // CDNEvent also uses this time as the fallback DNS point when no DNS events fired.
        event.connectionAcquiredTime = CDNEvent.now();

        // getAddress() returns null for an unresolved socket address, which leaves remoteIp at its
        // empty default.
        InetAddress remoteAddress = connection.route().socketAddress().getAddress();
        if (remoteAddress != null) {
            event.remoteIp = remoteAddress.getHostAddress();
        }

        if (delegate != null) {
            delegate.connectionAcquired(call, connection);
        }
    }

    @Override
    public void connectionReleased(Call call, Connection connection) {
        event.connectionReleasedTime = CDNEvent.now();
        if (delegate != null) {
            delegate.connectionReleased(call, connection);
        }
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        event.dnsEndTime = CDNEvent.now();
        if (delegate != null) {
            delegate.dnsEnd(call, domainName, inetAddressList);
        }
    }

    @Override
    public void dnsStart(Call call, String domainName) {
        event.dnsStartTime = CDNEvent.now();
        if (delegate != null) {
            delegate.dnsStart(call, domainName);
        }
    }

    @Override
    public void requestBodyEnd(Call call, long byteCount) {
        event.requestBodyEndTime = CDNEvent.now();
        if (delegate != null) {
            delegate.requestBodyEnd(call, byteCount);
        }
    }

    @Override
    public void requestBodyStart(Call call) {
        event.requestBodyStartTime = CDNEvent.now();
        if (delegate != null) {
            delegate.requestBodyStart(call);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        event.requestHeadersEndTime = CDNEvent.now();
        if (delegate != null) {
            delegate.requestHeadersEnd(call, request);
        }
    }

    @Override
    public void requestHeadersStart(Call call) {
        event.requestHeadersStartTime = CDNEvent.now();
        if (delegate != null) {
            delegate.requestHeadersStart(call);
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        event.responseBodyEndTime = CDNEvent.now();
        event.responseBodySize = byteCount;
        if (delegate != null) {
            delegate.responseBodyEnd(call, byteCount);
        }
    }

    @Override
    public void responseBodyStart(Call call) {
        // CDNEvent ends the TTFB span at this time, so the first byte is taken from the start of
        // the body rather than from the response headers.
        event.responseBodyStartTime = CDNEvent.now();
        if (delegate != null) {
            delegate.responseBodyStart(call);
        }
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        event.responseHeadersEndTime = CDNEvent.now();

        Request request = response.request();
        // The trace id is read from response.request(), which can differ from call.request() after
        // redirects or interceptors; clid comes from the response headers.
        event.traceId = request.header("x-trace-id");
        event.clid = response.header("x-clid");

        if (delegate != null) {
            delegate.responseHeadersEnd(call, response);
        }
    }

    @Override
    public void responseHeadersStart(Call call) {
        event.responseHeadersStartTime = CDNEvent.now();
        if (delegate != null) {
            delegate.responseHeadersStart(call);
        }
    }

    @Override
    public void secureConnectEnd(Call call, @Nullable Handshake handshake) {
        event.secureConnectEndTime = CDNEvent.now();
        if (delegate != null) {
            delegate.secureConnectEnd(call, handshake);
        }
    }

    @Override
    public void secureConnectStart(Call call) {
        // CDNEvent uses the SSL span only when both secure-connect times are positive.
        event.secureConnectStartTime = CDNEvent.now();
        if (delegate != null) {
            delegate.secureConnectStart(call);
        }
    }
}
