package com.appbrain.util;

import android.content.Context;

/**
 * The application context that the ad SDK's stores read their preferences from.
 */
public final class AppContext {
    private static Context context;

    public static Context get() {
        return context;
    }

    public static void set(Context context) {
        AppContext.context = context;
    }
}
