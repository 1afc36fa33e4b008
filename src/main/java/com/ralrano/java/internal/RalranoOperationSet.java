/*
 * Pending field operations keyed by field name, tagged with a UUID that the copy constructor
 * keeps. mergeFrom folds in the operations of a failed earlier save.
 */
package com.ralrano.java.internal;

import java.util.HashMap;
import java.util.UUID;

/**
 * A set of pending field operations of a RalranoObject, keyed by field name.
 */
class RalranoOperationSet extends HashMap<String, RalranoFieldOperation> {
    private static final long serialVersionUID = 1L;

    private static final String REST_KEY_UUID = "__uuid";

    private final String uuid;

    public RalranoOperationSet() {
        this(UUID.randomUUID().toString());
    }

    public RalranoOperationSet(RalranoOperationSet other) {
        super(other);
        this.uuid = other.getUUID();
    }

    private RalranoOperationSet(String uuid) {
        this.uuid = uuid;
    }

    public String getUUID() {
        return uuid;
    }

    public void mergeFrom(RalranoOperationSet other) {
        for (String field : other.keySet()) {
            RalranoFieldOperation otherOp = other.get(field);
            RalranoFieldOperation ourOp = get(field);
            if (ourOp != null) {
                // The operation already in this set is newer, so it is merged over the earlier
                // one; fields found only in other are copied as they are.
                otherOp = ourOp.mergeWithPrevious(otherOp);
            }
            put(field, otherOp);
        }
    }
}
