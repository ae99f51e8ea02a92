package com.appbrain.internal;

import com.appbrain.mediation.StandInNetwork;
import com.appbrain.mediationproto.AdapterConfig;
import com.appbrain.mediationproto.ConfigList;
import com.appbrain.mediationproto.ConfigRequest;
import com.appbrain.mediationproto.EventBatch;
import com.appbrain.protobuf.Info;
import com.appbrain.rpc.ProtoException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the ad server. It answers each config request with the list it holds (by default
 * the stand-in network alone) and keeps the event batches it is sent. Holding no list, it fails
 * every call as an unreachable server would.
 */
public final class ApiClient {
    private static final ApiClient instance = new ApiClient();

    private ConfigList configList = new ConfigList(new Info("stand-in"), 3600)
            .add(new AdapterConfig(StandInNetwork.class.getName(), new Info("stand-in network")), 1);
    public final List<ConfigRequest> requests = new ArrayList<ConfigRequest>();
    public final List<EventBatch> batches = new ArrayList<EventBatch>();

    public static ApiClient getInstance() {
        return instance;
    }

    /**
     * Sets the list that config requests are answered with; null makes every call fail.
     */
    public synchronized void setConfigList(ConfigList configList) {
        this.configList = configList;
    }

    public synchronized ConfigList send(ConfigRequest request) throws IOException, ProtoException {
        if (configList == null) {
            throw new IOException("no answer from the ad server");
        }
        requests.add(request);
        return configList;
    }

    public synchronized void send(EventBatch batch) throws IOException, ProtoException {
        if (configList == null) {
            throw new IOException("no answer from the ad server");
        }
        batches.add(batch);
    }
}
