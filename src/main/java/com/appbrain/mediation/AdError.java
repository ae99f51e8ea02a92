package com.appbrain.mediation;

import com.appbrain.mediationproto.EventState;

/**
 * Why an adapter gave no ad.
 */
public enum AdError {
    NO_FILL,
    ADAPTER_NOT_FOUND,
    /**
     * The adapter did not load within the wait; it may still become ready.
     */
    TIMEOUT;

    final EventState toProtoState() {
        return EventState.valueOf(name());
    }
}
