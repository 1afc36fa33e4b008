package com.ralrano.java.internal;

import java.util.Collection;
import java.util.List;

/**
 * Removes every occurrence of the objects from an array field; a missing field becomes an empty
 * array. It encodes as {"__op":"Remove","objects":[...]}.
 */
class RalranoRemoveOperation extends RalranoArrayOperation {
    RalranoRemoveOperation(Collection<?> objects) {
        super("Remove", objects);
    }

    @Override
    List<Object> applyTo(List<Object> array) {
        array.removeAll(objects);
        return array;
    }

    /**
     * Two removes remove both sets of objects.
     */
    @Override
    RalranoFieldOperation mergeWithSameKind(List<Object> previousObjects) {
        previousObjects.addAll(objects);
        return new RalranoRemoveOperation(previousObjects);
    }
}
