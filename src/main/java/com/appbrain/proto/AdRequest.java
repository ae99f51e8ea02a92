package com.appbrain.proto;

/**
 * One request for an ad: its type and the id of the ad spec it is for.
 */
public final class AdRequest {
    public enum Type {
        INTERSTITIAL
    }

    private final Type type;
    private final int specId;

    public AdRequest(Type type, int specId) {
        this.type = type;
        this.specId = specId;
    }

    public final Type getType() {
        return type;
    }

    public final int getSpecId() {
        return specId;
    }
}
