package com.appbrain.mediation;

import java.util.ArrayList;
import java.util.List;

/**
 * The presentations a controller has started. It counts as empty only once cleared, which ends
 * the controller's pick loops.
 */
final class AdQueue {
    private final List<AdPresentation> ads = new ArrayList<AdPresentation>();
    private boolean cleared;

    final synchronized void add(AdPresentation ad) {
        ads.add(ad);
    }

    /**
     * @return the first presentation ready to show, or null
     */
    final synchronized AdPresentation peek() {
        for (AdPresentation ad : ads) {
            if (ad.isReady()) {
                return ad;
            }
        }
        return null;
    }

    final synchronized boolean hasPending() {
        for (AdPresentation ad : ads) {
            if (ad.isLoading()) {
                return true;
            }
        }
        return false;
    }

    final synchronized boolean hasReady() {
        return peek() != null;
    }

    final synchronized void clear() {
        ads.clear();
        cleared = true;
    }

    final synchronized boolean isEmpty() {
        return cleared && ads.isEmpty();
    }
}
