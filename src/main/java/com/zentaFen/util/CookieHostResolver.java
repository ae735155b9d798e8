package com.zentaFen.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Merges the app host and the account's cookie hosts into one ordered list,
 * skipping blank hosts and duplicates.
 */
final class CookieHostResolver {

    public CookieHostResolver() {

    }

    /**
     * 合并返回最新host
     *
     * @param appHost     当前配置的host
     * @param cookieHosts 从account存储中返回的host集合
     * @return 去除重复host后的结果集
     */
    @NonNull
    public static List<String> resolveHosts(String appHost, @Nullable List<String> cookieHosts) {
        // LinkedHashSet keeps first-seen order, so the app host comes first and repeats drop.
        // Comparison is exact, so "a.com" and " a.com" are both kept.
        LinkedHashSet<String> resolved = new LinkedHashSet<>();
        addHost(resolved, appHost);
        if (cookieHosts != null) {
            for (String host : cookieHosts) {
                addHost(resolved, host);
            }
        }
        return new ArrayList<>(resolved);
    }

    public static void addHost(Set<String> hosts, String host) {
        // Null, empty and whitespace-only hosts are skipped; other hosts are kept untrimmed.
        if (host == null || host.trim().isEmpty()) {
            return;
        }
        hosts.add(host);
    }
}
