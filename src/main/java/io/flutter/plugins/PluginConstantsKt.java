/*
 * Shared literals for the Flutter bridge: the channel and method names, the keys of request and
 * response maps, string result codes and error messages.
 */
package io.flutter.plugins;

import org.jetbrains.annotations.NotNull;

public final class PluginConstantsKt {
    @NotNull
    public static final String pluginClassName = "FlutterPlugin";

    @NotNull
    public static final String bridgeChannelName = "zzc.flutter.bridge";

    @NotNull
    public static final String callNativePluginMethod = "callNativePlugin";

    @NotNull
    public static final String onNotificationMethod = "onNotification";

    /**
     * Keys of a result map, holding a state code, a message text and a data payload.
     */
    @NotNull
    public static final String stateKey = "state";

    @NotNull
    public static final String messageKey = "message";

    @NotNull
    public static final String dataKey = "data";

    /**
     * Result codes are strings, not integers. Success is "0", and comparisons must be done against
     * these string values.
     */
    @NotNull
    public static final String codeSuccess = "0";

    @NotNull
    public static final String code101 = "101";

    @NotNull
    public static final String code102 = "102";

    @NotNull
    public static final String code103 = "103";

    @NotNull
    public static final String code301 = "301";

    @NotNull
    public static final String code302 = "302";

    @NotNull
    public static final String code401 = "401";

    @NotNull
    public static final String code601 = "601";

    @NotNull
    public static final String code602 = "602";

    @NotNull
    public static final String emptyValue = "";

    /**
     * The three error messages are Chinese text literals.
     */
    @NotNull
    public static final String errorInvalidArguments = "传入的参数有误";

    @NotNull
    public static final String errorPluginNotFound = "插件不存在";

    @NotNull
    public static final String errorMethodNotFound = "插件不存在此方法";

    /**
     * Keys for reading the target class, the method name and the arguments out of an incoming call
     * map.
     */
    @NotNull
    public static final String classKey = "class";

    @NotNull
    public static final String methodKey = "method";

    @NotNull
    public static final String argsKey = "args";
}
