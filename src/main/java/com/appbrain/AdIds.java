package com.appbrain;

/**
 * Predefined ad ids.
 */
public final class AdIds {
    /**
     * The interstitial shown when the user leaves the app.
     */
    public static final AdSpec EXIT = AdSpec.parse("1");
}
