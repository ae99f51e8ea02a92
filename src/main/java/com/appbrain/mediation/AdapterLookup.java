package com.appbrain.mediation;

import android.app.Activity;

import com.appbrain.AdSpec;
import com.appbrain.mediationproto.AdapterConfig;
import com.appbrain.proto.AdRequest;

/**
 * Builds ad requests and finds the adapter that a config names.
 */
public final class AdapterLookup {
    /**
     * A mediated network's interstitial.
     */
    public interface Adapter {
        /**
         * Loads an ad for the activity; the listener hears onLoaded or onFailed.
         */
        void load(Activity activity, boolean fallback, Listener listener);

        /**
         * Shows the loaded ad; the listener hears onShown, then onDismissed.
         *
         * @return false if it could not be shown
         */
        boolean show();

        interface Listener {
            void onLoaded();

            void onFailed(AdError error);

            void onShown();

            void onDismissed();
        }
    }

    /**
     * @return null for a null or blocked spec
     */
    static AdRequest buildRequest(AdSpec adSpec, AdRequest.Type type) {
        if (adSpec == null || BlockedAdIds.getInstance().isBlocked(adSpec)) {
            return null;
        }
        return new AdRequest(type, adSpec.id());
    }

    /**
     * @return a new instance of the config's adapter class, or null when that class is not there
     */
    static Adapter find(AdapterConfig config) {
        try {
            return (Adapter) Class.forName(config.getAdapterClass()).newInstance();
        } catch (Exception e) {
            return null;
        }
    }
}
