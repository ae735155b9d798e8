/*
 * Deep-merges JSON into a new object: {"a":{"x":1},"b":2} with {"a":{"y":3},"b":4} gives
 * {"a":{"x":1,"y":3},"b":4}; a null second argument returns the first itself.
 */
@file:JvmName("MainFlutterActivityKt")

package io.flutter

import org.json.JSONObject

fun mergeJson(json1: JSONObject,json2: JSONObject?): JSONObject{
    json2?:return json1
    var keyit = json2.keys()
    var json = JSONObject(json1.toString())
    while (keyit.hasNext()){
        val key = keyit.next()
        val v1 = json1.optJSONObject(key)
        val v2 = json2.optJSONObject(key)
        if(v1 != null && v2 != null)
            json.put(key,mergeJson(v1,v2))
        else
            json.put(key,json2[key])
    }
    return json
}
