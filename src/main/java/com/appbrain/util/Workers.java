package com.appbrain.util;

import android.content.SharedPreferences;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The ad SDK's background thread.
 */
public final class Workers {
    private static final Executor background = Executors.newSingleThreadExecutor();

    public static Executor background() {
        return background;
    }

    /**
     * Writes the preference changes without waiting for the disk.
     */
    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
