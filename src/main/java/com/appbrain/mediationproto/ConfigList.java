/*
 * Holds the ad server's config answer: its info, a timeout in seconds, and adapter configs paired
 * by index with float weights. toByteArray writes it as a UTF-8 JSON object with the keys info,
 * timeout and configs, each config being an object of adapter, info and weight. parse reads those
 * same keys back, so the two methods must change together.
 */
package com.appbrain.mediationproto;

import com.appbrain.protobuf.Info;
import com.appbrain.protobuf.ProtoParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The ad server's answer to a ConfigRequest: weighted adapter configs and how long they may be kept.
 */
public final class ConfigList {
    private final Info info;
    private final int timeoutSeconds;
    /**
     * Parallel to weights: only add appends, and it appends to both, so index i of each list
     * belongs to the same config.
     */
    private final List<AdapterConfig> configs = new ArrayList<AdapterConfig>();
    private final List<Float> weights = new ArrayList<Float>();

    public ConfigList(Info info, int timeoutSeconds) {
        this.info = info;
        this.timeoutSeconds = timeoutSeconds;
    }

    public final ConfigList add(AdapterConfig config, float weight) {
        configs.add(config);
        weights.add(weight);
        return this;
    }

    public final int size() {
        return configs.size();
    }

    public final AdapterConfig getConfig(int index) {
        return configs.get(index);
    }

    public final float getWeight(int index) {
        return weights.get(index);
    }

    public final Info getInfo() {
        return info;
    }

    public final int getTimeoutSeconds() {
        return timeoutSeconds;
    }

    public final byte[] toByteArray() {
        try {
            JSONArray list = new JSONArray();
            for (int i = 0; i < size(); i++) {
                list.put(new JSONObject()
                        .put("adapter", configs.get(i).getAdapterClass())
                        .put("info", configs.get(i).getInfo().toString())
                        .put("weight", weights.get(i).doubleValue()));
            }
            return new JSONObject().put("info", info.toString()).put("timeout", timeoutSeconds)
                    .put("configs", list).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            // put rejects a NaN or infinite weight with JSONException, which surfaces here as an
            // unchecked error.
            throw new IllegalStateException(e);
        }
    }

    public static ConfigList parse(byte[] bytes) throws ProtoParseException {
        try {
            JSONObject obj = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
            ConfigList configList =
                    new ConfigList(new Info(obj.getString("info")), obj.getInt("timeout"));
            JSONArray list = obj.getJSONArray("configs");
            for (int i = 0; i < list.length(); i++) {
                JSONObject config = list.getJSONObject(i);
                configList.add(new AdapterConfig(config.getString("adapter"),
                        new Info(config.getString("info"))), (float) config.getDouble("weight"));
            }
            return configList;
        } catch (JSONException e) {
            // Non-JSON bytes, a missing key or a value of the wrong type all end here as the one
            // checked error that callers handle.
            throw new ProtoParseException(e);
        }
    }
}
