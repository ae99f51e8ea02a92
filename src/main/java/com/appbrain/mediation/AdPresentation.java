package com.appbrain.mediation;

import android.app.Activity;

import com.appbrain.mediationproto.AdapterConfig;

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
    private final AdapterConfig config;
    private final PresentationListener listener;
    private State state = State.NEW;

    AdPresentation(Activity activity, AdapterLookup.Adapter adapter, AdapterConfig config,
            PresentationListener listener) {
        this.activity = activity;
        this.adapter = adapter;
        this.config = config;
        this.listener = listener;
    }

    final void start(boolean fallback) {
        state = State.LOADING;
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
