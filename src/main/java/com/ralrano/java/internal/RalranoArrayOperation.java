package com.ralrano.java.internal;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An operation on an array field with a list of objects. It encodes as
 * {"__op":op,"objects":[...]}.
 */
abstract class RalranoArrayOperation implements RalranoFieldOperation {
    private final String op;
    final List<Object> objects;

    RalranoArrayOperation(String op, Collection<?> objects) {
        this.op = op;
        this.objects = new ArrayList<>(objects);
    }

    /**
     * Changes array, a copy of the field's value (empty for a missing field), and gives it.
     */
    abstract List<Object> applyTo(List<Object> array);

    /**
     * Merged with an earlier operation of the same kind, whose objects are given as a copy.
     */
    abstract RalranoFieldOperation mergeWithSameKind(List<Object> previousObjects);

    /**
     * Gives a new list; the old one is left as it was.
     */
    @Override
    public Object apply(Object oldValue, String key) {
        if (oldValue != null && !(oldValue instanceof List)) {
            throw new IllegalArgumentException("Old value of '" + key + "' is not an array.");
        }
        return applyTo(oldValue == null ? new ArrayList<>() : new ArrayList<>((List<?>) oldValue));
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
        } else if (previous.getClass() == getClass()) {
            return mergeWithSameKind(new ArrayList<>(((RalranoArrayOperation) previous).objects));
        }
        throw new IllegalArgumentException("Operation is invalid after previous operation.");
    }

    @Override
    public Map<String, Object> encode(RalranoObjectEncoder objectEncoder) {
        Map<String, Object> output = new HashMap<>();
        output.put("__op", op);
        output.put("objects", objectEncoder.encode(objects));
        return output;
    }
}
