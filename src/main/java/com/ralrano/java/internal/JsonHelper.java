package com.ralrano.java.internal;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class JsonHelper {
    /**
     * Reads a JSON object into a map; numbers become Doubles.
     */
    static Map<String, Object> deserialize(String json) {
        return RalranoClient.getGsonInstance().fromJson(json, new TypeToken<Map<String, Object>>() {
        }.getType());
    }
}
