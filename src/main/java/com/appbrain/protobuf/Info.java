package com.appbrain.protobuf;

/**
 * Opaque information from the ad server, sent back to it unchanged with later events and requests.
 */
public final class Info {
    private final String value;

    public Info(String value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return value;
    }
}
