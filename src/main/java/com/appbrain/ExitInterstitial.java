package com.appbrain;

import android.app.Activity;

import com.appbrain.mediation.InterstitialController;
import com.appbrain.util.AppContext;

/**
 * The app's exit interstitial: loaded when the activity starts, offered when the user leaves.
 */
public final class ExitInterstitial {
    private static final ExitInterstitial instance = new ExitInterstitial();

    private AdSpec adSpec;
    private Runnable onClosed;
    private InterstitialController controller;

    public static ExitInterstitial getInstance() {
        return instance;
    }

    /**
     * Sets the ad id to use.
     */
    public final void setAdSpec(AdSpec adSpec) {
        this.adSpec = adSpec;
    }

    /**
     * Sets what runs when a shown interstitial is closed.
     */
    public final void setOnClosed(Runnable onClosed) {
        this.onClosed = onClosed;
    }

    /**
     * Starts loading an interstitial for the activity.
     */
    public final void load(Activity activity) {
        AppContext.set(activity.getApplicationContext());
        controller = InterstitialController.create(activity, adSpec, new InterstitialListener() {
            @Override
            public void onNotLoaded() {
            }

            @Override
            public void onFailed(Result result) {
            }

            @Override
            public void onShown() {
            }

            @Override
            public void onClosed(boolean wasShown) {
                if (onClosed != null) {
                    onClosed.run();
                }
            }
        });
        controller.load();
    }

    /**
     * Shows the loaded interstitial.
     *
     * @return true if it is or will be shown, false if the activity may go on as usual
     */
    public final boolean show(Activity activity) {
        return controller != null && controller.tryShow();
    }
}
