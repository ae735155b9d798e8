package dravavex.voip.basic;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings of a user agent by name (fsAddr, fsPort, fsTrans, listeningIp, localPort, contactIp).
 */
public class UserAgentConfig {
    private final Map<String, String> values = new HashMap<>();

    public void put(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }
}
