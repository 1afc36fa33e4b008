package com.ralrano.java.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Appends objects to the end of an array field. It encodes as {"__op":"Add","objects":[...]}.
 */
class RalranoAddOperation implements RalranoFieldOperation {
    private final List<Object> objects;

    RalranoAddOperation(Collection<?> objects) {
        this.objects = new ArrayList<>(objects);
    }

    /**
     * Gives a new list; the old one is left as it was.
     */
    @Override
    public Object apply(Object oldValue, String key) {
        if (oldValue == null) {
            return new ArrayList<>(objects);
        }
        if (!(oldValue instanceof List)) {
            throw new IllegalArgumentException("Old value of '" + key + "' is not an array.");
        }
        List<Object> result = new ArrayList<>((List<?>) oldValue);
        result.addAll(objects);
        return result;
    }

    /**
     * After a delete or a set the field's whole value is known, so the merge is a set of it.
     */
    @Override
    public RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous) {
        if (previous == null) {
            return this;
        } else if (previous instanceof RalranoDeleteOperation) {
            return new RalranoSetOperation(apply(null, null));
        } else if (previous instanceof RalranoSetOperation) {
            return new RalranoSetOperation(apply(((RalranoSetOperation) previous).getValue(), null));
        } else if (previous instanceof RalranoAddOperation) {
            return new RalranoAddOperation((List<?>) apply(((RalranoAddOperation) previous).objects, null));
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", "Add");
        output.put("objects", objectEncoder.encode(objects));
        return output;
    }
}
