/*
 * Holds static version and user-agent labels; VERSION is appended to the initialize log line.
 */
package dravavex.voip;

public class ConfigConstants {
    public static String UA = "HY_SDK/v2.0.8#20260708 android";
    public static String VERSION = "v2.0.8#20260708";
}
