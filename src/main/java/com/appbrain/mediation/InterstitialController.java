/*
 * Drives one mediated interstitial. create registers a tracked event with EventStore and an
 * activity lifecycle listener; load fetches configs on a background worker and hands them to
 * FetchCallback, which fills the queue through the weighted picker; tryShow shows the head of the
 * queue. FetchCallback, ShowCallback and TimeoutTask read and write the package-visible fields
 * directly. close, posted to the main thread, marks the controller closed so that later callbacks
 * do nothing.
 */
package com.appbrain.mediation;

import android.app.Activity;

import com.appbrain.AdSpec;
import com.appbrain.InterstitialListener;
import com.appbrain.internal.ActivityLifecycle;
import com.appbrain.util.MainThread;
import com.appbrain.util.Workers;
import com.appbrain.proto.AdRequest;

/**
 * Controller for the lifecycle of a mediated interstitial ad.
 */
public class InterstitialController {
    final Activity activity;
    final AdSpec adSpec;
    final String adId;
    final InterstitialListener listener;
    final WeightedPicker picker = new WeightedPicker();
    final AdQueue queue = new AdQueue();
    /**
     * Makes sure at most one TimeoutTask is posted for this controller.
     */
    boolean timeoutScheduled;
    boolean closed;
    /**
     * Passed to every AdPresentation.start; ShowCallback clears it after a NO_FILL error.
     */
    boolean fallbackEnabled = true;

    private final ActivityLifecycle.Listener lifecycleListener;

    public static InterstitialController create(
            Activity activity, AdSpec adSpec, InterstitialListener listener) {
        // adId is null when EventStore cannot build a request, and every event call with it then
        // does nothing.
        String adId = EventStore.getInstance().createEvent(adSpec, AdRequest.Type.INTERSTITIAL);
        return new InterstitialController(activity, adSpec, adId, listener);
    }

    private InterstitialController(
            Activity activity, AdSpec adSpec, String adId, InterstitialListener listener) {
        this.activity = activity;
        this.adSpec = adSpec;
        this.adId = adId;
        this.listener = listener;
        lifecycleListener = new ActivityLifecycle.Listener() {
            @Override
            public final void onStart() {
            }

            @Override
            public final void onStop() {
            }

            @Override
            public final void onDestroy() {
                // Destroying the activity closes the ad and unregisters this listener.
                close();
            }
        };
        ActivityLifecycle.register(activity, lifecycleListener);
    }

    /**
     * Loads the ad.
     */
    public final void load() {
        Workers.background().execute(new Runnable() {
            @Override
            public final void run() {
                ConfigCache.getInstance().fetch(
                        adSpec, AdRequest.Type.INTERSTITIAL, new FetchCallback(
                                InterstitialController.this));
            }
        });
    }

    /**
     * Tries to show the ad.
     *
     * @return true if the ad is or will be shown, false if not
     */
    public final boolean tryShow() {
        if (closed) {
            return false;
        }
        // Only the head of the queue is offered; if it does not show, nothing else is tried here.
        AdPresentation ad = queue.peek();
        if (ad == null) {
            return false;
        }
        boolean shown = ad.show();
        if (shown) {
            // A successful show moves the event to SEND_SOON and records the elapsed time since
            // creation.
            EventStore.getInstance().markSendSoon(adId);
        }
        return shown;
    }

    /**
     * Closes this ad.
     */
    public final void close() {
        MainThread.post(new Runnable() {
            @Override
            public final void run() {
                // Repeated closes, such as the one from onDismissed followed by onDestroy, do
                // nothing after the first.
                if (closed) {
                    return;
                }
                closed = true;
                queue.clear();
                ActivityLifecycle.unregister(lifecycleListener);
            }
        });
    }
}
