package com.ralrano.java.internal;

/**
 * Work done on a successful result before the caller receives it.
 */
interface ExtraTask<T> {
    void perform(T result);
}
