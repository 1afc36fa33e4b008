package com.ralrano.java.internal;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The access rules of a RalranoObject, kept as the server sent them so that they are written
 * back unchanged.
 */
public class RalranoACL {
    private final Map<String, Object> permissions;

    private RalranoACL(Map<String, Object> permissions) {
        this.permissions = permissions;
    }

    @SuppressWarnings("unchecked")
    static RalranoACL createACLFromJsonObject(JsonObject object) {
        return new RalranoACL((Map<String, Object>) RalranoObjectDecoder.get().decode(object));
    }

    Map<String, Object> toMap() {
        return new HashMap<>(permissions);
    }
}
