package com.appbrain.mediationproto;

import com.appbrain.protobuf.Info;

/**
 * One step in a tracked ad's life: its state and the info of the config it concerns.
 */
public final class AdEvent {
    final Info info;
    final EventState state;

    AdEvent(Info info, EventState state) {
        this.info = info;
        this.state = state;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private Info info;
        private EventState state;

        public final Builder setInfo(Info info) {
            this.info = info;
            return this;
        }

        public final Builder setState(EventState state) {
            this.state = state;
            return this;
        }

        final AdEvent build() {
            return new AdEvent(info, state);
        }
    }
}
