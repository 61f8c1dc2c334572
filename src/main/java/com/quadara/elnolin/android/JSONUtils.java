/*
 * Thin static wrappers over one shared Gson for the SDK's preference cache.
 */
package com.quadara.elnolin.android;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson conversions for what the SDK caches in its preferences.
 */
public class JSONUtils {
    /**
     * Gson instances are thread-safe, so one is shared by every caller.
     */
    private static final Gson GSON = new Gson();

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> clazz) {
        return GSON.fromJson(json, clazz);
    }

    /**
     * Always a new ArrayList, so the caller may remove entries from it.
     */
    public static <T> List<T> fromJsonList(String json, Class<T> clazz) {
        List<T> list = new ArrayList<>();
        // The text must be a JSON array, since getAsJsonArray throws IllegalStateException for any
        // other value. Each element is converted on its own.
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            list.add(GSON.fromJson(element, clazz));
        }
        return list;
    }
}
