package com.ralrano.java.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Removes every occurrence of the objects from an array field. It encodes as
 * {"__op":"Remove","objects":[...]}.
 */
class RalranoRemoveOperation implements RalranoFieldOperation {
    private final List<Object> objects;

    RalranoRemoveOperation(Collection<?> objects) {
        this.objects = new ArrayList<>(objects);
    }

    /**
     * Gives a new list; the old one is left as it was. A missing field becomes an empty array.
     */
    @Override
    public Object apply(Object oldValue, String key) {
        if (oldValue == null) {
            return new ArrayList<>();
        }
        if (!(oldValue instanceof List)) {
            throw new IllegalArgumentException("Old value of '" + key + "' is not an array.");
        }
        List<Object> result = new ArrayList<>((List<?>) oldValue);
        result.removeAll(objects);
        return result;
    }

    /**
     * After a delete or a set the field's whole value is known, so the merge is a set of it; two
     * removes remove both sets of objects.
     */
    @Override
    public RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous) {
        if (previous == null) {
            return this;
        } else if (previous instanceof RalranoDeleteOperation) {
            return new RalranoSetOperation(apply(null, null));
        } else if (previous instanceof RalranoSetOperation) {
            return new RalranoSetOperation(apply(((RalranoSetOperation) previous).getValue(), null));
        } else if (previous instanceof RalranoRemoveOperation) {
            List<Object> union = new ArrayList<>(((RalranoRemoveOperation) previous).objects);
            union.addAll(objects);
            return new RalranoRemoveOperation(union);
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", "Remove");
        output.put("objects", objectEncoder.encode(objects));
        return output;
    }
}
