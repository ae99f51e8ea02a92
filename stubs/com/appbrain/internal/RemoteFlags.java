package com.appbrain.internal;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the flags that the ad server sends. None is set until set() is called;
 * serverTimeMillis is when they last changed.
 */
public final class RemoteFlags {
    private static final RemoteFlags instance = new RemoteFlags();
    private static final Map<String, String> flags = new HashMap<String, String>();
    private static volatile long changedAt;

    public static RemoteFlags instance() {
        return instance;
    }

    public static synchronized void set(String key, String value) {
        flags.put(key, value);
        changedAt = Math.max(changedAt + 1, System.currentTimeMillis());
    }

    public long serverTimeMillis() {
        return changedAt;
    }

    public static synchronized String getString(String key, String defaultValue) {
        String value = flags.get(key);
        return value == null ? defaultValue : value;
    }

    public static synchronized long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(flags.get(key));
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
