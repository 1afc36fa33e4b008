package com.ralrano.java.realtime.core.listeners;

/**
 * Common type of every listener a message can be handed to. Each message casts it to the listener
 * type it needs.
 */
public interface RalranoListener {
}
