package com.ralrano.java;

import android.util.Log;

/**
 * The SDK's own logger. Priorities are android.util.Log's numbers. One tree is planted at a time:
 * planting replaces the previous tree, so calling init again does not repeat every line. Until a
 * tree is planted, logs are dropped.
 */
public final class Timber {
    private static volatile Tree tree;

    private Timber() {
    }

    public static void plant(Tree tree) {
        Timber.tree = tree;
    }

    public static Tagged tag(String tag) {
        return new Tagged(tag);
    }

    public static void log(int priority, String message, Object... args) {
        dispatch(priority, null, null, message, args);
    }

    public static void log(int priority, Throwable t) {
        dispatch(priority, null, t, null);
    }

    public static void log(int priority, Throwable t, String message, Object... args) {
        dispatch(priority, null, t, message, args);
    }

    private static void dispatch(int priority, String tag, Throwable t, String message, Object... args) {
        Tree current = tree;
        if (current == null) {
            return;
        }
        if (message != null && args != null && args.length > 0) {
            message = String.format(message, args);
        } else if (message == null && t != null) {
            message = t.toString();
        }
        current.log(priority, tag, message, t);
    }

    /**
     * Logs under a fixed tag.
     */
    public static final class Tagged {
        private final String tag;

        private Tagged(String tag) {
            this.tag = tag;
        }

        public void log(int priority, String message) {
            dispatch(priority, tag, null, message);
        }

        public void log(int priority, Throwable t) {
            dispatch(priority, tag, t, null);
        }
    }

    public abstract static class Tree {
        protected abstract void log(int priority, String tag, String message, Throwable t);
    }

    /**
     * Prints every line to the console: errors and above to stderr, the rest to stdout.
     */
    public static class JavaDebugTree extends Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            java.io.PrintStream out = priority >= Log.ERROR ? System.err : System.out;
            out.println(priority + "/" + (tag == null ? "Ralrano" : tag) + ": " + message);
            if (t != null) {
                t.printStackTrace(out);
            }
        }
    }

    /**
     * Writes every line to android.util.Log; priorities above ASSERT are written as ASSERT.
     */
    public static class AndroidDebugTree extends Tree {
        @Override
        protected void log(int priority, String tag, String message, Throwable t) {
            if (t != null) {
                message = message + "\n" + Log.getStackTraceString(t);
            }
            Log.println(Math.min(priority, Log.ASSERT), tag == null ? "Ralrano" : tag, message);
        }
    }
}
