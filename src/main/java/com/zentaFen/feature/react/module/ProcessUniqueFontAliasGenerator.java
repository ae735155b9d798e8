/*
 * Builds font aliases from a fixed prefix, the current process id and a static counter, so each
 * call within a process gets a different alias; for example, the third call in process 1234 yields
 * the prefix followed by 1234_3.
 */
package com.zentaFen.feature.react.module;

import android.os.Process;

import java.util.concurrent.atomic.AtomicLong;

final class ProcessUniqueFontAliasGenerator {

    public static final String ALIAS_PREFIX = "__zzc_rn_price_";

    public static final AtomicLong sequence = new AtomicLong();

    public static String nextAlias() {
        long value = sequence.incrementAndGet();
        // A result of zero or less can only mean the long counter has wrapped around, after which
        // aliases would repeat.
        if (value <= 0) {
            throw new IllegalStateException("Font alias sequence exhausted");
        }
        return ALIAS_PREFIX + Process.myPid() + "_" + value;
    }

    public ProcessUniqueFontAliasGenerator() {
    }
}
