package com.ralrano.java.internal;

/**
 * Represents an operation that can be applied to a field of an object.
 */
interface RalranoFieldOperation {
    /**
     * Returns the new value that should represent a field after this operation is applied to a
     * previous value.
     */
    Object apply(Object oldValue, String key);

    /*
     * Returns a version of this field operation merged with the previous field operation.
     */
    RalranoFieldOperation mergeWithPrevious(RalranoFieldOperation previous);

    /**
     * Converts this operation into a JSON object to be sent to the server.
     */
    Object encode(RalranoObjectEncoder objectEncoder);
}
