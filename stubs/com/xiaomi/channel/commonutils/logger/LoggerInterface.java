/* Stand-in for Xiaomi MiPush (not served): a log sink the app may hand to the SDK. */
package com.xiaomi.channel.commonutils.logger;

public interface LoggerInterface {
    void setTag(String tag);

    void log(String content);

    void log(String content, Throwable t);
}
