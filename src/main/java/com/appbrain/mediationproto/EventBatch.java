/*
 * Collects tracked ads for one upload. The builder appends to the batch's own list, and build
 * returns that same instance, so adds made after build still change it.
 */
package com.appbrain.mediationproto;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracked ads uploaded to the ad server in one call.
 */
public final class EventBatch {
    private final List<TrackedAdProto> ads = new ArrayList<TrackedAdProto>();

    private EventBatch() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Returns the live list, not a copy.
     */
    public final List<TrackedAdProto> getAds() {
        return ads;
    }

    public static final class Builder {
        private final EventBatch batch = new EventBatch();

        public final Builder addAd(TrackedAdProto ad) {
            batch.ads.add(ad);
            return this;
        }

        public final EventBatch build() {
            return batch;
        }
    }
}
