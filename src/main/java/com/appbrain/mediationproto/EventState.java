package com.appbrain.mediationproto;

/**
 * What happened to an ad, as reported to the ad server. The error states carry AdError's names.
 */
public enum EventState {
    LOADED,
    SHOWN,
    TIMEOUT,
    NO_FILL,
    ADAPTER_NOT_FOUND
}
