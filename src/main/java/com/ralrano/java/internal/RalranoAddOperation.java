package com.ralrano.java.internal;

import java.util.Collection;
import java.util.List;

/**
 * Appends objects to the end of an array field. It encodes as {"__op":"Add","objects":[...]}.
 */
class RalranoAddOperation extends RalranoArrayOperation {
    RalranoAddOperation(Collection<?> objects) {
        super("Add", objects);
    }

    @Override
    List<Object> applyTo(List<Object> array) {
        array.addAll(objects);
        return array;
    }

    @Override
    RalranoFieldOperation mergeWithSameKind(List<Object> previousObjects) {
        return new RalranoAddOperation(applyTo(previousObjects));
    }
}
