/*
 * Stores one tracked ad request as UTF-8 JSON bytes. The builder gathers the request, start time,
 * payload, events and timings, and build writes them under fixed keys. mergeFrom reads the same
 * keys back into a builder, so a stored ad can be reloaded, given more events and rebuilt. A built
 * message never changes, and toByteArray hands out copies of its bytes.
 */
package com.appbrain.mediationproto;

import com.appbrain.proto.AdRequest;
import com.appbrain.protobuf.Info;
import com.appbrain.protobuf.ProtoParseException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * One tracked ad request as stored and uploaded: the request, its timings and its events.
 */
public final class TrackedAdProto {
    private final byte[] bytes;

    private TrackedAdProto(byte[] bytes) {
        this.bytes = bytes;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public final byte[] toByteArray() {
        // A copy, so a caller writing into the array cannot alter this message.
        return bytes.clone();
    }

    public static final class Builder {
        private AdRequest request;
        private long startMillis;
        private String payload;
        private final List<AdEvent> events = new ArrayList<AdEvent>();
        private int elapsedMillis;
        /**
         * No setter: only mergeFrom sets it, so a fresh builder keeps 0.
         */
        private int showDelayMillis;
        private int durationMillis;
        private int closedSeconds;

        public final AdRequest getRequest() {
            return request;
        }

        public final Builder setRequest(AdRequest request) {
            this.request = request;
            return this;
        }

        public final long getStartMillis() {
            return startMillis;
        }

        public final Builder setStartMillis(long startMillis) {
            this.startMillis = startMillis;
            return this;
        }

        public final Builder setPayload(String payload) {
            this.payload = payload;
            return this;
        }

        public final Builder addEvent(AdEvent.Builder event) {
            // The event is built at once, so later calls on the same event builder are not
            // recorded.
            events.add(event.build());
            return this;
        }

        public final Builder setElapsedMillis(int elapsedMillis) {
            this.elapsedMillis = elapsedMillis;
            return this;
        }

        public final int getShowDelayMillis() {
            return showDelayMillis;
        }

        public final Builder setDurationMillis(int durationMillis) {
            this.durationMillis = durationMillis;
            return this;
        }

        public final Builder setClosedSeconds(int closedSeconds) {
            this.closedSeconds = closedSeconds;
            return this;
        }

        public final TrackedAdProto build() {
            try {
                JSONArray list = new JSONArray();
                for (AdEvent event : events) {
                    list.put(new JSONObject().put("info", event.info.toString())
                            .put("state", event.state.name()));
                }
                // request must be set first, because its type and spec id are read here. A null
                // payload leaves the key out, and mergeFrom's optString turns the missing key back
                // into null.
                JSONObject obj = new JSONObject()
                        .put("type", request.getType().name())
                        .put("spec", request.getSpecId())
                        .put("start", startMillis)
                        .put("payload", payload)
                        .put("events", list)
                        .put("elapsed", elapsedMillis)
                        .put("showDelay", showDelayMillis)
                        .put("duration", durationMillis)
                        .put("closed", closedSeconds);
                return new TrackedAdProto(obj.toString().getBytes(StandardCharsets.UTF_8));
            } catch (JSONException e) {
                // Only reached if put fails; it is rethrown unchecked so that build declares no
                // checked exception.
                throw new IllegalStateException(e);
            }
        }

        /**
         * Overwrites the request and every scalar field, but appends events to those already in
         * the builder: merging bytes with three events into a builder holding two leaves five.
         */
        public final Builder mergeFrom(byte[] bytes) throws ProtoParseException {
            try {
                JSONObject obj = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
                // An unknown type or state name makes valueOf throw IllegalArgumentException,
                // which is caught below along with the JSON errors.
                request = new AdRequest(
                        AdRequest.Type.valueOf(obj.getString("type")), obj.getInt("spec"));
                startMillis = obj.getLong("start");
                payload = obj.optString("payload", null);
                JSONArray list = obj.getJSONArray("events");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject event = list.getJSONObject(i);
                    events.add(new AdEvent(new Info(event.getString("info")),
                            EventState.valueOf(event.getString("state"))));
                }
                elapsedMillis = obj.getInt("elapsed");
                showDelayMillis = obj.getInt("showDelay");
                durationMillis = obj.getInt("duration");
                closedSeconds = obj.getInt("closed");
                return this;
            } catch (JSONException | IllegalArgumentException e) {
                throw new ProtoParseException(e);
            }
        }
    }
}
