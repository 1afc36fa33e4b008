/*
 * A single shared field operation that clears a field: apply always yields null, merging discards
 * whatever came before, and it encodes as {"__op": "Delete"} for the server.
 */
package com.ralrano.java.internal;

import java.util.HashMap;
import java.util.Map;

class RalranoDeleteOperation implements RalranoFieldOperation {

    private static final RalranoDeleteOperation defaultInstance =
            new RalranoDeleteOperation();

    public static RalranoDeleteOperation getInstance() {
        return defaultInstance;
    }

    private RalranoDeleteOperation() {
        // Private constructor to call only once to the static member defaultInstance.
    }

    @Override
    public Object apply(Object oldValue, String key) {
        return null;
    }

    @Override
    public RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous) {
        // A delete replaces any earlier pending operation, since nothing done before it survives.
        return this;
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", "Delete");
        return output;
    }
}
