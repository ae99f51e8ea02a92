/*
 * Handles the config list that ConfigCache.fetch delivers for an interstitial: it reports a
 * failure when no configs arrive, and otherwise loads them into the controller's picker and starts
 * a presentation for a config whose adapter it can find.
 */
package com.appbrain.mediation;

import com.appbrain.InterstitialListener;
import com.appbrain.internal.RemoteFlags;
import com.appbrain.util.MainThread;
import com.appbrain.util.ResultCallback;
import com.appbrain.mediationproto.AdapterConfig;
import com.appbrain.mediationproto.ConfigList;

final class FetchCallback implements ResultCallback {
    final InterstitialController controller;

    FetchCallback(InterstitialController controller) {
        this.controller = controller;
    }

    @Override
    public final void onResult(Object result) {
        ConfigList configs = (ConfigList) result;
        // A controller closed while the fetch was running ignores the result.
        if (controller.closed) {
            return;
        }
        // Here the controller is closed before the listener hears onNotLoaded, and no events are
        // queued for sending.
        if (configs == null || configs.size() == 0) {
            controller.close();
            controller.listener.onNotLoaded();
            return;
        }
        EventStore.getInstance().markLoaded(controller.adId, configs.getInfo());
        controller.picker.load(configs);
        while (!controller.queue.isEmpty()) {
            // pick removes the config it returns, so no config is tried twice for this controller.
            AdapterConfig config = controller.picker.pick();
            if (config == null) {
                // With the configs used up, a pending presentation gets one timeout, guarded by
                // timeoutScheduled, whose delay comes from the "medinwati" flag with a 10000 ms
                // default; with nothing pending the events are queued for sending and NO_FILL is
                // reported.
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
            AdapterLookup.Adapter adapter = AdapterLookup.find(config);
            // Only one presentation starts per call; if it fails, ShowCallback.onError picks the
            // next config.
            if (adapter != null) {
                AdPresentation ad = new AdPresentation(
                        controller.activity, adapter, config, new ShowCallback(controller, config));
                controller.queue.add(ad);
                ad.start(controller.fallbackEnabled);
                return;
            }
            // A config with no matching adapter is recorded as ADAPTER_NOT_FOUND and the next pick
            // is tried.
            EventStore.getInstance()
                    .markError(controller.adId, config.getInfo(), AdError.ADAPTER_NOT_FOUND);
        }
    }
}
