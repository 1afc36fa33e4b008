/*
 * Keeps one replacement value for a field. apply ignores both the old value and the key, and
 * merging with any earlier operation keeps only this one, so the last set of a field wins. encode
 * passes the value through the encoder.
 */
package com.ralrano.java.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Sets a field to a value, replacing whatever came before. It encodes as
 * {"__op":"Set","value":...}.
 */
class RalranoSetOperation implements RalranoFieldOperation {
    private final Object value;

    RalranoSetOperation(Object value) {
        this.value = value;
    }

    Object getValue() {
        return value;
    }

    @Override
    public Object apply(Object oldValue, String key) {
        return value;
    }

    @Override
    public RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous) {
        return this;
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", "Set");
        output.put("value", objectEncoder.encode(value));
        return output;
    }
}
