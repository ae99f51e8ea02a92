package com.appbrain.mediation;

import android.app.Activity;

import com.appbrain.internal.RemoteFlags;
import com.appbrain.mediationproto.AdapterConfig;
import com.appbrain.util.MainThread;

/**
 * One adapter's ad for one controller, from loading to dismissal.
 */
final class AdPresentation implements AdapterLookup.Adapter.Listener {
    interface PresentationListener {
        void onError(AdError error);

        void onShown();

        void onDismissed();
    }

    private enum State {
        NEW,
        LOADING,
        READY,
        SHOWN,
        FAILED
    }

    private final Activity activity;
    private final AdapterLookup.Adapter adapter;
    private final PresentationListener listener;
    private State state = State.NEW;

    AdPresentation(Activity activity, AdapterLookup.Adapter adapter, AdapterConfig config,
            PresentationListener listener) {
        this.activity = activity;
        this.adapter = adapter;
        this.listener = listener;
    }

    /**
     * An adapter that has not loaded within the "medinwati" wait is reported as timed out, so the
     * next config can start; it stays pending and may still become ready.
     */
    final void start(boolean fallback) {
        state = State.LOADING;
        MainThread.postDelayed(new Runnable() {
            @Override
            public final void run() {
                if (isLoading()) {
                    listener.onError(AdError.TIMEOUT);
                }
            }
        }, RemoteFlags.getLong("medinwati", 10000L));
        adapter.load(activity, fallback, this);
    }

    /**
     * @return true if the ad was loaded and is now shown
     */
    final synchronized boolean show() {
        if (state != State.READY) {
            return false;
        }
        state = State.SHOWN;
        return adapter.show();
    }

    final synchronized boolean isLoading() {
        return state == State.LOADING;
    }

    final synchronized boolean isReady() {
        return state == State.READY;
    }

    @Override
    public final synchronized void onLoaded() {
        if (state == State.LOADING) {
            state = State.READY;
        }
    }

    @Override
    public final void onFailed(AdError error) {
        synchronized (this) {
            state = State.FAILED;
        }
        listener.onError(error);
    }

    @Override
    public final void onShown() {
        listener.onShown();
    }

    @Override
    public final void onDismissed() {
        listener.onDismissed();
    }
}
