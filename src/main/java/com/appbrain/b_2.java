package com.appbrain;

/**
 * Predefined ad ids.
 */
public final class b_2 {
    /**
     * The interstitial shown when the user leaves the app.
     */
    public static final AdSpec i = AdSpec.parse("1");
}
