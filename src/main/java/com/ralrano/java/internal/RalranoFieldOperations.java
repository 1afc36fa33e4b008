/*
 * A static registry maps each "__op" string to a factory that rebuilds the operation from its
 * JSON, using the given decoder for nested values. registerDefaultDecoders fills it with Delete,
 * Set, Add, AddUnique and Remove, and must run before decode; otherwise every op is unknown and
 * decode throws.
 */
package com.ralrano.java.internal;

import com.google.gson.JsonObject;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Turns the JSON form of a field operation, keyed by its "__op", back into the operation.
 */
class RalranoFieldOperations {

    private interface Factory {
        RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder);
    }

    /**
     * Shared across threads. Registering again under the same op replaces the earlier factory.
     */
    private static final Map<String, Factory> factories = new ConcurrentHashMap<>();

    private RalranoFieldOperations() {
    }

    static void registerDefaultDecoders() {
        factories.put("Delete", new Factory() {
            @Override
            public RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
                // The JSON's contents are ignored, and the shared Delete instance is returned.
                return RalranoDeleteOperation.getInstance();
            }
        });
        factories.put("Set", new Factory() {
            @Override
            public RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
                return new RalranoSetOperation(decoder.decode(object.get("value")));
            }
        });
        factories.put("Add", new Factory() {
            @Override
            public RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
                // "objects" must decode to a Collection, or the cast throws ClassCastException.
                return new RalranoAddOperation((Collection<?>) decoder.decode(object.get("objects")));
            }
        });
        factories.put("AddUnique", new Factory() {
            @Override
            public RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
                // The AddUnique constructor removes duplicates while keeping order, so a decoded
                // ["a","a","b"] becomes ["a","b"].
                return new RalranoAddUniqueOperation((Collection<?>) decoder.decode(object.get("objects")));
            }
        });
        factories.put("Remove", new Factory() {
            @Override
            public RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
                return new RalranoRemoveOperation((Collection<?>) decoder.decode(object.get("objects")));
            }
        });
    }

    static RalranoFieldOperation decode(JsonObject object, RalranoObjectDecoder decoder) {
        // Gson's get returns null for a missing "__op", so such an object throws
        // NullPointerException here.
        String op = object.get("__op").getAsString();
        Factory factory = factories.get(op);
        // An op with no registered factory throws IllegalArgumentException naming the op.
        if (factory == null) {
            throw new IllegalArgumentException("Unable to decode operation of type " + op);
        }
        return factory.decode(object, decoder);
    }
}
