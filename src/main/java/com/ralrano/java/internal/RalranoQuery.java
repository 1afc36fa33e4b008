package com.ralrano.java.internal;

/**
 * A query over the objects of one class.
 */
public class RalranoQuery {
    private final String className;

    public RalranoQuery(String className) {
        this.className = className;
    }
}
