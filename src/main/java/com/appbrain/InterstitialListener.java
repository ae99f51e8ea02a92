package com.appbrain;

/**
 * Hears what becomes of a mediated interstitial.
 */
public interface InterstitialListener {
    enum Result {
        NO_FILL
    }

    /**
     * No config could be had for the ad, or its spec is blocked.
     */
    void onNotLoaded();

    void onFailed(Result result);

    void onShown();

    void onClosed(boolean wasShown);
}
