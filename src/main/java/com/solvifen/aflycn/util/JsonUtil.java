/*
 * Wraps one shared Gson instance for parsing and serializing JSON. Parse failures are logged and
 * turned into null or an empty list instead of being thrown.
 */
package com.solvifen.aflycn.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    /**
     * Untyped values (such as RespondInfo.data) keep whole numbers as longs, so data that is
     * written back to JSON does not turn 12 into 12.0.
     */
    private static final Gson GSON = new GsonBuilder()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .create();

    /**
     * 解析json为对象，空串或格式错误时返回null
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        // Null or empty text returns null without calling Gson.
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (JsonParseException e) {
            LogUtils.warn(JsonUtil.class, "fromJson failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * 解析json数组为列表，空串或格式错误时返回空列表（可修改），从不返回null
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        List<T> list = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // The runtime type ArrayList of clazz makes the elements instances of clazz rather
                // than maps. For example, "[{...}]" with Foo gives an ArrayList of Foo. A JSON
                // null literal gives null, which is replaced by an empty list below.
                list = GSON.fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
            } catch (JsonParseException e) {
                LogUtils.warn(JsonUtil.class, "fromJsonList failed: " + e.getMessage());
            }
        }
        return list != null ? list : new ArrayList<T>();
    }

    public static String toJson(Object object) {
        // A null object serializes to the text "null".
        return GSON.toJson(object);
    }
}
