/*
 * Turns Gson trees into plain Java values. Arrays become ArrayLists and primitives become Boolean,
 * Number or String. Objects become a field operation if they have "__op", a HashMap if they have
 * no "__type", or a RalranoObject if "__type" is "Object". Nested arrays and objects are decoded
 * recursively, so a whole tree is converted in one call. Inputs that are not Gson elements come
 * back unchanged.
 */
package com.ralrano.java.internal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Single shared instance that converts Gson trees into plain Java values and RalranoObjects.
 */
@SuppressWarnings({"unchecked", "WeakerAccess"})
class RalranoObjectDecoder {

    private static final RalranoObjectDecoder INSTANCE = new RalranoObjectDecoder();

    public static RalranoObjectDecoder get() {
        return INSTANCE;
    }

    protected RalranoObjectDecoder() { }

    @SuppressWarnings("unchecked")
    public Object decode(Object object) {
        if (object instanceof JsonArray) {
            return convertJSONArrayToList((JsonArray) object);
        } else if (object instanceof JsonPrimitive) {
            JsonPrimitive primitive = (JsonPrimitive) object;
            // A JsonNull is neither a JsonPrimitive nor a JsonObject, so it leaves through the
            // early return below as the Gson element itself, not as Java null.
            if (primitive.isBoolean())
                return primitive.getAsBoolean();
            if (primitive.isNumber())
                return primitive.getAsNumber();
            if (primitive.isString())
                return primitive.getAsString();
        }
        if (!(object instanceof JsonObject)) {
            return object;
        }

        // Otherwise, treat it as a dictionary.
        JsonObject jsonObject = (JsonObject) object;

        // "__op" is checked before "__type", so an object that has both decodes as an operation;
        // this decoder is passed along.
        if (jsonObject.get("__op") != null) {
            return RalranoFieldOperations.decode(jsonObject, this);
        }

        // No "__type" gives a plain map, and "Object" gives a RalranoObject. Any other "__type"
        // decodes to null.
        JsonElement typeElement = jsonObject.get("__type");
        if (typeElement == null) {
            return convertJSONObjectToMap(jsonObject);
        } else if (typeElement.isJsonPrimitive() && "Object".equals(typeElement.getAsString())) {
            // With a null type, fromJsonString takes the class name from the "className" field and
            // returns null if that field is missing.
            return RalranoObject.fromJsonString(jsonObject, null);
        }
        return null;
    }

    private Object convertJSONObjectToMap(final JsonObject jsonObject) {
        Map<String, Object> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
            // Keys keep their JSON names, but the HashMap does not keep their order.
            Object value = entry.getValue();
            map.put(entry.getKey(), decode(value));
        }
        return map;
    }

    private Object convertJSONArrayToList(final JsonArray object) {
        List<Object> list = new ArrayList<>();

        for (int i = 0; i < object.size(); i++) {
            list.add(decode(object.get(i)));
        }
        return list;
    }
}
