package com.appbrain.internal;

import android.content.pm.ApplicationInfo;

import com.appbrain.util.AppContext;

/**
 * Whether the app was built debuggable, which shortens the ad SDK's cache times.
 */
public final class DebugSettings {
    private static final DebugSettings instance = new DebugSettings();

    public static DebugSettings instance() {
        return instance;
    }

    public final boolean isDebug() {
        return (AppContext.get().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
