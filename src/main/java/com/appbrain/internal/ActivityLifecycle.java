/*
 * Forwards the start, stop and destroy of one chosen activity to a listener by registering a
 * lifecycle callback with that activity's Application. A static map from listener to callback lets
 * unregister find and detach the same callback later. Both methods are synchronized on the class,
 * so only one thread at a time changes the map.
 */
package com.appbrain.internal;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells a listener of the start, stop and destroy of one activity.
 */
public final class ActivityLifecycle {
    public interface Listener {
        void onStart();

        void onStop();

        void onDestroy();
    }

    /**
     * Keyed by listener, so unregister needs only the listener to reach the callback and its
     * activity's application.
     */
    private static final Map<Listener, Callbacks> registered = new HashMap<Listener, Callbacks>();

    public static synchronized void register(Activity activity, Listener listener) {
        Callbacks callbacks = new Callbacks(activity, listener);
        activity.getApplication().registerActivityLifecycleCallbacks(callbacks);
        registered.put(listener, callbacks);
    }

    public static synchronized void unregister(Listener listener) {
        // A listener that was never registered, or was already unregistered, gives null here and
        // the call does nothing.
        Callbacks callbacks = registered.remove(listener);
        if (callbacks != null) {
            callbacks.activity.getApplication().unregisterActivityLifecycleCallbacks(callbacks);
        }
    }

    private static final class Callbacks implements Application.ActivityLifecycleCallbacks {
        final Activity activity;
        final Listener listener;

        Callbacks(Activity activity, Listener listener) {
            this.activity = activity;
            this.listener = listener;
        }

        @Override
        public void onActivityStarted(Activity a) {
            // The application reports every one of its activities; the identity check passes on
            // only the one given at register.
            if (a == activity) {
                listener.onStart();
            }
        }

        @Override
        public void onActivityStopped(Activity a) {
            if (a == activity) {
                listener.onStop();
            }
        }

        @Override
        public void onActivityDestroyed(Activity a) {
            if (a == activity) {
                listener.onDestroy();
            }
        }

        @Override
        public void onActivityCreated(Activity a, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity a) {
        }

        @Override
        public void onActivityPaused(Activity a) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity a, Bundle outState) {
        }
    }
}
