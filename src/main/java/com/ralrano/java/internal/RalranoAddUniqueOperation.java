package com.ralrano.java.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adds to an array field the objects it does not hold yet. It encodes as
 * {"__op":"AddUnique","objects":[...]}.
 */
class RalranoAddUniqueOperation implements RalranoFieldOperation {
    private final List<Object> objects;

    RalranoAddUniqueOperation(Collection<?> objects) {
        this.objects = new ArrayList<>();
        for (Object object : objects) {
            if (!this.objects.contains(object)) {
                this.objects.add(object);
            }
        }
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
        for (Object object : objects) {
            if (!result.contains(object)) {
                result.add(object);
            }
        }
        return result;
    }

    @Override
    public RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous) {
        if (previous == null) {
            return this;
        } else if (previous instanceof RalranoDeleteOperation) {
            return new RalranoSetOperation(apply(null, null));
        } else if (previous instanceof RalranoSetOperation) {
            return new RalranoSetOperation(apply(((RalranoSetOperation) previous).getValue(), null));
        } else if (previous instanceof RalranoAddUniqueOperation) {
            return new RalranoAddUniqueOperation((List<?>) apply(((RalranoAddUniqueOperation) previous).objects, null));
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", "AddUnique");
        output.put("objects", objectEncoder.encode(objects));
        return output;
    }
}
