/*
 * Holds the outcome of one network diagnosis: the target ip and host plus separate ping, trace and
 * DNS log lines, each list created on first use.
 */
package com.netease.LDNetDiagnoService;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class LDNetDiagnoResult {
    public String ip;
    public String host;
    public List<String> pingLogs;
    public List<String> traceLogs;
    public List<String> dnsLogs;

    /**
     * Null or empty lines are dropped, and the list is created only on the first real line, so a
     * field stays null until then; the possibly new list is returned for the caller to store back.
     */
    private static List<String> addLogInternal(List<String> logs, String log) {
        if (!TextUtils.isEmpty(log)) {
            if (logs == null) {
                logs = new ArrayList<>();
            }
            logs.add(log);
        }
        return logs;
    }

    public void addPingLog(String log) {
        pingLogs = addLogInternal(pingLogs, log);
    }

    public void addTraceLog(String log) {
        traceLogs = addLogInternal(traceLogs, log);
    }

    public void addDnsLog(String log) {
        dnsLogs = addLogInternal(dnsLogs, log);
    }

    /**
     * The lists are emptied in place rather than set to null, so a list that has been created
     * remains non-null.
     */
    public void clear() {
        ip = null;
        host = null;
        if (pingLogs != null) pingLogs.clear();
        if (traceLogs != null) traceLogs.clear();
        if (dnsLogs != null) dnsLogs.clear();
    }
}
