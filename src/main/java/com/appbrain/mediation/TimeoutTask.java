/*
 * Runs after the configured wait and, unless the controller has closed or an ad in the queue is
 * ready, queues the ad's events for sending, closes the controller and reports NO_FILL to the
 * listener.
 */
package com.appbrain.mediation;

import com.appbrain.InterstitialListener;

final class TimeoutTask implements Runnable {
    final InterstitialController controller;

    TimeoutTask(InterstitialController controller) {
        this.controller = controller;
    }

    @Override
    public final void run() {
        if (controller.closed || controller.queue.hasReady()) {
            return;
        }
        EventStore.getInstance().requestSend(controller.adId);
        controller.close();
        controller.listener.onFailed(InterstitialListener.Result.NO_FILL);
    }
}
