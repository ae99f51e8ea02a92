package com.appbrain.mediationproto;

import com.appbrain.proto.AdRequest;
import com.appbrain.protobuf.Info;

/**
 * Asks the ad server for the configs of one ad request; previousInfo is the info of a stale list.
 */
public final class ConfigRequest {
    private AdRequest adRequest;
    private Info previousInfo;

    private ConfigRequest() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public final Info getPreviousInfo() {
        return previousInfo;
    }

    public static final class Builder {
        private final ConfigRequest request = new ConfigRequest();

        public final Builder setAdRequest(AdRequest adRequest) {
            request.adRequest = adRequest;
            return this;
        }

        public final Builder setPreviousInfo(Info previousInfo) {
            request.previousInfo = previousInfo;
            return this;
        }

        public final ConfigRequest build() {
            return request;
        }
    }
}
