package com.appbrain.mediationproto;

import com.appbrain.protobuf.Info;

/**
 * One mediated network in a config list: the adapter class that serves it and the server's info.
 */
public final class AdapterConfig {
    private final String adapterClass;
    private final Info info;

    public AdapterConfig(String adapterClass, Info info) {
        this.adapterClass = adapterClass;
        this.info = info;
    }

    public final String getAdapterClass() {
        return adapterClass;
    }

    public final Info getInfo() {
        return info;
    }
}
