/*
 * Turns JPush message fields into a JSON string: a JSON object parsed from the message or extras
 * serves as the base, and non-blank title and text are added on top. Blank, malformed or
 * non-object input counts as an empty object, and an empty result becomes an empty string.
 */
package com.zentaFen.feature.push;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

/**
 * JPush 消息载荷组装：
 * - 收到的消息：以消息体（或 extra）为基础，写入 title/text。
 * - 点击通知：以通知 extras 为基础，写入通知标题/正文作为 title/text。
 */
final class JPushMessagePayloadParser {

    public static final String TITLE_KEY = "title";
    public static final String TEXT_KEY = "text";

    public JPushMessagePayloadParser() {
    }

    /**
     * 优先把 message 解析为 JSON 对象，为空时改用 extras；再写入 title/text，结果为空时返回空串。
     */
    public static String buildPayloadWithFallback(String title, String message, String extras) {
        JsonObject jsonObject = parseJsonObject(message);
        // The extras fallback applies whenever the message yields no fields, including a JSON
        // array or an empty object. A JSON message is also written back as text: message
        // {"url":"a"} with title T gives an object with url a, title T and text holding the whole
        // message string.
        if (jsonObject.entrySet().isEmpty()) {
            jsonObject = parseJsonObject(extras);
        }

        putIfNotBlank(jsonObject, TITLE_KEY, title);
        putIfNotBlank(jsonObject, TEXT_KEY, message);

        if (jsonObject.entrySet().isEmpty()) {
            return "";
        }
        return jsonObject.toString();
    }

    /**
     * 合并 title/text 到 extras 原有字段，同名键以 title/text 为准；结果为空时返回空串。
     */
    public static String buildPayload(String title, String message, String extras) {
        JsonObject jsonObject = parseJsonObject(extras);

        putIfNotBlank(jsonObject, TITLE_KEY, title);
        putIfNotBlank(jsonObject, TEXT_KEY, message);

        if (jsonObject.entrySet().isEmpty()) {
            return "";
        }
        return jsonObject.toString();
    }

    public static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    public static JsonObject parseJsonObject(String json) {
        if (isBlank(json)) {
            return new JsonObject();
        }
        try {
            JsonElement jsonElement = new JsonParser().parse(json);
            // The null and isJsonObject checks send arrays, primitives and JSON null to the
            // empty-object return below.
            if (jsonElement != null && jsonElement.isJsonObject()) {
                return jsonElement.getAsJsonObject();
            }
        } catch (JsonSyntaxException | IllegalStateException ignore) {
            // 内容非 JSON 时按空对象处理
        }
        return new JsonObject();
    }

    public static void putIfNotBlank(JsonObject object, String key, String value) {
        if (isBlank(value)) {
            return;
        }
        // addProperty replaces any same-named key, so the arguments win over parsed fields.
        object.addProperty(key, value);
    }
}
