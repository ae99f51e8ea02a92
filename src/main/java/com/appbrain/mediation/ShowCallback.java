/*
 * Receives the outcome of one adapter config's presentation. An error is recorded and the next
 * weighted config is started, a show records the display duration and notifies the listener, and a
 * dismissal records the close time, closes the controller and tells the listener whether the ad
 * was displayed.
 */
package com.appbrain.mediation;

import com.appbrain.InterstitialListener;
import com.appbrain.internal.RemoteFlags;
import com.appbrain.util.MainThread;
import com.appbrain.mediationproto.AdapterConfig;

final class ShowCallback implements AdPresentation.PresentationListener {
    final InterstitialController controller;
    final AdapterConfig config;
    /**
     * Set by onShown so that onDismissed can report whether the ad was actually displayed.
     */
    private boolean wasShown;

    ShowCallback(InterstitialController controller, AdapterConfig config) {
        this.controller = controller;
        this.config = config;
    }

    @Override
    public final void onError(AdError error) {
        // After a no-fill, every later presentation for this controller starts with fallback
        // disabled.
        if (error == AdError.NO_FILL) {
            controller.fallbackEnabled = false;
        }
        // This call uses the field config, the one that failed.
        EventStore.getInstance().markError(controller.adId, config.getInfo(), error);
        while (!controller.queue.isEmpty()) {
            // This local shadows the field, so from here on config means the newly picked one.
            AdapterConfig config = controller.picker.pick();
            if (config == null) {
                if (controller.queue.hasPending()) {
                    if (!controller.timeoutScheduled) {
                        controller.timeoutScheduled = true;
                        long timeoutMs = RemoteFlags.getLong("medinwati", 10000L);
                        MainThread.postDelayed(new TimeoutTask(controller), timeoutMs);
                    }
                    return;
                }
                // No results
                EventStore.getInstance().requestSend(controller.adId);
                controller.close();
                controller.listener.onFailed(InterstitialListener.Result.NO_FILL);
                return;
            }
            // The steps below match FetchCallback.onResult: start the first config with an
            // adapter, and record ADAPTER_NOT_FOUND for each one without.
            AdapterLookup.Adapter adapter = AdapterLookup.find(config);
            if (adapter != null) {
                AdPresentation ad = new AdPresentation(
                        controller.activity, adapter, config, new ShowCallback(controller, config));
                controller.queue.add(ad);
                ad.start(controller.fallbackEnabled);
                return;
            }
            EventStore.getInstance()
                    .markError(controller.adId, config.getInfo(), AdError.ADAPTER_NOT_FOUND);
        }
    }

    @Override
    public final void onShown() {
        wasShown = true;
        EventStore.getInstance().recordDuration(controller.adId);
        controller.listener.onShown();
    }

    @Override
    public final void onDismissed() {
        // Recording the close moves the event to SEND_NOW, so it is flushed before the controller
        // closes.
        EventStore.getInstance().recordClosed(controller.adId);
        controller.close();
        controller.listener.onClosed(wasShown);
    }
}
