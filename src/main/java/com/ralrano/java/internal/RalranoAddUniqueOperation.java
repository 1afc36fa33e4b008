package com.ralrano.java.internal;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Adds to an array field the objects it does not hold yet. It encodes as
 * {"__op":"AddUnique","objects":[...]}.
 */
class RalranoAddUniqueOperation extends RalranoArrayOperation {
    RalranoAddUniqueOperation(Collection<?> objects) {
        super("AddUnique", new LinkedHashSet<>(objects));
    }

    @Override
    List<Object> applyTo(List<Object> array) {
        for (Object object : objects) {
            if (!array.contains(object)) {
                array.add(object);
            }
        }
        return array;
    }

    @Override
    RalranoFieldOperation mergeWithSameKind(List<Object> previousObjects) {
        return new RalranoAddUniqueOperation(applyTo(previousObjects));
    }
}
