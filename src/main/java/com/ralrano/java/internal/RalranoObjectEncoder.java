/*
 * Turns values held by a RalranoObject into structures ready for JSON. ACLs become maps through
 * toMap, field operations encode themselves with this encoder, and maps and collections are copied
 * with each element encoded recursively. isValidType is the same check that performPut uses, and
 * here it is the final guard on leaf values.
 */
package com.ralrano.java.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converts RalranoObject values and field operations to JSON-compatible structures.
 */
class RalranoObjectEncoder {

    static RalranoObjectEncoder INSTANCE = new RalranoObjectEncoder();

    static boolean isValidType(Object value) {
        return value instanceof String ||
                value instanceof Number ||
                value instanceof Boolean ||
                value instanceof List ||
                value instanceof Map ||
                value == null ||
                value instanceof RalranoObject
                || value instanceof RalranoACL;
    }

    /**
     * Order matters: ACL and operations get their own encoding, and containers are encoded
     * recursively. Nested RalranoObject values pass through unchanged.
     */
    public Object encode(Object object) {
        if (object instanceof RalranoACL) {
            return ((RalranoACL) object).toMap();
        } else if (object instanceof Map) {
            // Only values are encoded; keys are copied unchanged.
            Map<Object, Object> map = (Map<Object, Object>) object;
            Map<Object, Object> result = new HashMap<>();
            for (Map.Entry<Object, Object> entry : map.entrySet()) {
                result.put(entry.getKey(), encode(entry.getValue()));
            }
            return result;
        } else if (object instanceof Collection) {
            // Any Collection, a Set included, comes out as an ArrayList.
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (Collection<Object>) object) {
                list.add(encode(item));
            }
            return list;
        } else if (object instanceof RalranoFieldOperation) {
            return ((RalranoFieldOperation) object).encode(this);
        } else if (object == null) {
            return null;
        } else if (!isValidType(object)) {
            // This also fires for a bad value nested deep inside a list or map, because containers
            // recurse down to here.
            throw new IllegalArgumentException("invalid type for RalranoObject: " + object.getClass().toString());
        } else {
            return object;
        }
    }
}
