package dravavex.voip.sip.functioon;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The CallStatus of each live call, by SIP call id.
 */
class StatusCache {
    private static final Map<String, CallStatus> STATUSES = new ConcurrentHashMap<>();

    static CallStatus get(String callId) {
        return callId == null ? null : STATUSES.get(callId);
    }

    static void put(String callId, CallStatus status) {
        STATUSES.put(callId, status);
    }

    static void remove(String callId) {
        if (callId != null) {
            STATUSES.remove(callId);
        }
    }
}
