/*
 * Records the lifecycle of each mediated ad request as a TrackedAd wrapping a TrackedAdProto
 * builder, keeps at most 256 in memory, stores those ready to send as JSON in a private
 * SharedPreferences file, and uploads them in batches. Callers get an id from createEvent and then
 * report loads, shows, errors and timings by that id, each report ending in persist. persist
 * writes only SEND_SOON and SEND_NOW ads and flushes on SEND_NOW; flush uploads on a
 * BackgroundTask, and onSent removes uploaded entries. The sending and pendingFlush flags keep one
 * upload running at a time.
 */
package com.appbrain.mediation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.appbrain.AdSpec;
import com.appbrain.internal.ApiClient;
import com.appbrain.util.AppContext;
import com.appbrain.util.BackgroundTask;
import com.appbrain.mediationproto.AdEvent;
import com.appbrain.mediationproto.EventBatch;
import com.appbrain.mediationproto.EventState;
import com.appbrain.mediationproto.TrackedAdProto;
import com.appbrain.protobuf.Info;
import com.appbrain.protobuf.ProtoParseException;
import com.appbrain.rpc.ProtoException;
import com.appbrain.proto.AdRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStore {
    private static EventStore instance;

    /**
     * Kept in start-time order after load; new ads are appended, so the first element is the
     * oldest.
     */
    private final List<TrackedAd> events = new ArrayList<TrackedAd>();
    private final SharedPreferences prefs =
            AppContext.get().getSharedPreferences("ab_mediation_evs", Context.MODE_PRIVATE);
    private final ApiClient api = ApiClient.getInstance();
    /**
     * True while an upload runs; a flush requested meanwhile only sets pendingFlush, and onSent
     * performs it once the upload ends.
     */
    private boolean sending;
    private boolean pendingFlush;

    private EventStore() {
    }

    /**
     * The first call also runs load, which restores stored ads and starts a flush.
     */
    public static synchronized EventStore getInstance() {
        if (instance == null) {
            instance = new EventStore();
            instance.load();
        }
        return instance;
    }

    private void persist(TrackedAd trackedAd) {
        // LOADING and LOADED ads live only in memory and are not written to the file.
        if (trackedAd.state != AdState.SEND_SOON && trackedAd.state != AdState.SEND_NOW) {
            return;
        }
        String str = null;
        try {
            JSONObject obj = new JSONObject();
            // The stored JSON pairs the Base64 proto bytes with the state's ordinal, which restore
            // maps back through AdState.values(), so the enum's order must stay fixed.
            obj.put("proto",
                    Base64.encodeToString(trackedAd.builder.build().toByteArray(), 0));
            obj.put("state", trackedAd.state.ordinal());
            str = obj.toString();
        } catch (JSONException ignored) {
        }
        if (str != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // The ad id is the preferences key, so each later persist overwrites the same entry.
            editor.putString(trackedAd.id, str);
            editor.apply();
        }
        if (trackedAd.state == AdState.SEND_NOW) {
            flush();
        }
    }

    /**
     * Sends every SEND_NOW ad and every SEND_SOON ad older than one hour for interstitials or four
     * hours for other types: a SEND_SOON interstitial started 90 minutes ago goes out, while a
     * non-interstitial of the same age waits.
     */
    private void flush() {
        if (sending) {
            pendingFlush = true;
            return;
        }
        final List<PendingEvent> toSend = new ArrayList<PendingEvent>();
        for (TrackedAd trackedAd : events) {
            AdState adState = trackedAd.state;
            if (adState == AdState.SEND_NOW || (adState == AdState.SEND_SOON
                    && trackedAd.ageMillis() > TimeUnit.HOURS
                    .toMillis(
                            trackedAd.builder.getRequest().getType() == AdRequest.Type.INTERSTITIAL
                                    ? 1
                                    : 4))) {
                toSend.add(new PendingEvent(trackedAd.builder.build(), trackedAd.id));
            }
        }
        // sending is raised only when something is queued, so a pass with nothing to send leaves
        // the flag clear.
        if (!toSend.isEmpty()) {
            sending = true;
            new BackgroundTask() {
                @Override
                protected final Object doInBackground() {
                    Set<String> result = new HashSet<String>();
                    while (toSend.size() > 0) {
                        EventBatch.Builder batchBuilder = EventBatch.newBuilder();
                        List<String> ids = new ArrayList<String>();
                        // Send at most 32 events per batch
                        int count = Math.min(toSend.size(), 32);
                        int taken = 0;
                        while (taken < count) {
                            PendingEvent event = toSend.remove(0);
                            batchBuilder.addAd(event.proto);
                            ids.add(event.adId);
                            taken++;
                        }
                        // Only ids of batches the server accepted enter the result; a failed
                        // batch's ads stay stored and in memory for a later flush.
                        try {
                            api.send(batchBuilder.build());
                            result.addAll(ids);
                        } catch (IOException | ProtoException e) {
                        }
                    }
                    return result;
                }

                @Override
                protected final void onPostExecute(Object result) {
                    onSent((Set<String>) result);
                }
            }.execute(new Void[0]);
        }
    }

    /**
     * Removes the uploaded ids from the file, removes both uploaded and expired ads from the list,
     * then runs the one deferred flush if any was requested during the upload.
     */
    private synchronized void onSent(Set<String> ids) {
        sending = false;
        SharedPreferences.Editor editor = prefs.edit();
        Iterator<String> idsIter = ids.iterator();
        while (idsIter.hasNext()) {
            editor.remove(idsIter.next());
        }
        editor.apply();
        Iterator<TrackedAd> eventsIter = events.iterator();
        while (eventsIter.hasNext()) {
            TrackedAd trackedAd = eventsIter.next();
            if (trackedAd.isExpired() || ids.contains(trackedAd.id)) {
                eventsIter.remove();
            }
        }
        if (pendingFlush) {
            pendingFlush = false;
            flush();
        }
    }

    /**
     * Entries that fail to restore or have expired are deleted from the file. After sorting by
     * start time only the newest 256 remain: with 300 stored entries, the 44 oldest leave both the
     * list and the file.
     */
    private synchronized void load() {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            TrackedAd trackedAd = TrackedAd.restore(entry.getKey(), (String) entry.getValue());
            if (trackedAd == null || trackedAd.isExpired()) {
                editor.remove(entry.getKey());
            } else {
                events.add(trackedAd);
            }
        }
        Collections.sort(events);
        if (events.size() > 256) {
            List<TrackedAd> removed = events.subList(0, events.size() - 256);
            for (TrackedAd trackedAd : removed) {
                editor.remove(trackedAd.id);
            }
            // removed is a view of events, so clearing it deletes those ads from the list itself.
            removed.clear();
        }
        editor.apply();
        flush();
    }

    /**
     * Searches from the end, where the newest ads sit; an unknown or null id matches nothing, and
     * each id-based method below then does nothing.
     */
    private TrackedAd findById(String id) {
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).id.equals(id)) {
                return events.get(i);
            }
        }
        return null;
    }

    /**
     * Returns null when no AdRequest can be built, leaving the caller without a tracked event.
     */
    final synchronized String createEvent(AdSpec adSpec, AdRequest.Type type) {
        AdRequest request = AdapterLookup.buildRequest(adSpec, type);
        if (request == null) {
            return null;
        }
        // At the 256 limit the first ad in the list, the oldest, is evicted and its stored copy
        // removed.
        if (events.size() == 256) {
            TrackedAd removed = events.remove(0);
            prefs.edit().remove(removed.id).apply();
        }
        TrackedAd trackedAd = TrackedAd.create(request);
        events.add(trackedAd);
        // A new ad is LOADING, so this persist writes nothing and does not flush.
        persist(trackedAd);
        return trackedAd.id;
    }

    final synchronized void requestSend(String id) {
        TrackedAd trackedAd = findById(id);
        if (trackedAd == null) {
            return;
        }
        trackedAd.state = AdState.SEND_NOW;
        persist(trackedAd);
    }

    final synchronized void setPayload(String id, String payload) {
        TrackedAd trackedAd = findById(id);
        if (trackedAd == null) {
            return;
        }
        trackedAd.builder.setPayload(payload);
        persist(trackedAd);
    }

    final synchronized void markLoaded(String id, Info info) {
        TrackedAd trackedAd = findById(id);
        if (trackedAd == null) {
            return;
        }
        // LOADED still is not persisted; it only changes how long isExpired keeps the ad in
        // memory.
        trackedAd.state = AdState.LOADED;
        trackedAd.builder.addEvent(AdEvent.newBuilder()
                .setInfo(info)
                .setState(EventState.LOADED));
        persist(trackedAd);
    }

    final synchronized void markShown(String id, Info info) {
        TrackedAd trackedAd = findById(id);
        if (trackedAd == null) {
            return;
        }
        trackedAd.builder.addEvent(AdEvent.newBuilder()
                .setInfo(info)
                .setState(EventState.SHOWN));
        persist(trackedAd);
    }

    final synchronized void markTimeout(String id, Info info) {
        TrackedAd trackedAd = findById(id);
        if (trackedAd == null) {
            return;
        }
        trackedAd.builder.addEvent(AdEvent.newBuilder()
                .setInfo(info)
                .setState(EventState.TIMEOUT));
        persist(trackedAd);
    }

    final synchronized void markError(String id, Info info, AdError adError) {
        TrackedAd trackedAd = findById(id);
        if (trackedAd == null) {
            return;
        }
        trackedAd.builder.addEvent(AdEvent.newBuilder()
                .setInfo(info)
                .setState(adError.toProtoState()));
        persist(trackedAd);
    }

    final synchronized void failAndSend(String id, Info info, AdError adError) {
        TrackedAd trackedAd = findById(id);
        if (trackedAd == null) {
            return;
        }
        trackedAd.builder.addEvent(AdEvent.newBuilder()
                .setInfo(info)
                .setState(adError.toProtoState()));
        trackedAd.state = AdState.SEND_NOW;
        persist(trackedAd);
    }

    final synchronized void markSendSoon(String id) {
        TrackedAd trackedAd = findById(id);
        if (trackedAd == null) {
            return;
        }
        // Elapsed time runs from creation and is cast to int: created at t and called at t+2500,
        // it stores 2500.
        trackedAd.builder.setElapsedMillis(
                (int) (System.currentTimeMillis() - trackedAd.builder.getStartMillis()));
        trackedAd.state = AdState.SEND_SOON;
        persist(trackedAd);
    }

    final synchronized void recordDuration(String id) {
        TrackedAd trackedAd = findById(id);
        if (trackedAd == null) {
            return;
        }
        // Measured from the start plus the show delay: with a 1000 ms delay and a call 5000 ms
        // after start, 4000 is stored. The state is unchanged, so this writes to the file only for
        // ads already marked to send.
        long actualStart = trackedAd.builder.getStartMillis()
                + trackedAd.builder.getShowDelayMillis();
        trackedAd.builder.setDurationMillis(
                (int) (System.currentTimeMillis() - actualStart));
        persist(trackedAd);
    }

    final synchronized void recordClosed(String id) {
        TrackedAd trackedAd = findById(id);
        if (trackedAd == null) {
            return;
        }
        long actualStart = trackedAd.builder.getStartMillis()
                + trackedAd.builder.getShowDelayMillis();
        // Integer division truncates, so 65999 ms after the actual start records 65 seconds.
        trackedAd.builder.setClosedSeconds(
                (int) ((System.currentTimeMillis() - actualStart) / 1000));
        trackedAd.state = AdState.SEND_NOW;
        persist(trackedAd);
    }

    /**
     * Ordinals are persisted. SEND_SOON ads wait for the age threshold in flush; SEND_NOW ads go
     * out on the next flush.
     */
    private enum AdState {
        LOADING,
        LOADED,
        SEND_SOON,
        SEND_NOW
    }

    /**
     * Pairs a proto built before the upload starts with the id used to delete the ad once it has
     * been sent.
     */
    private static final class PendingEvent {
        final TrackedAdProto proto;
        final String adId;

        PendingEvent(TrackedAdProto proto, String adId) {
            this.proto = proto;
            this.adId = adId;
        }
    }

    private static final class TrackedAd implements Comparable<TrackedAd> {
        private static Random random = new Random();
        final TrackedAdProto.Builder builder;
        final String id;
        AdState state;

        static TrackedAd create(AdRequest request) {
            long currentTimeMillis = System.currentTimeMillis();
            TrackedAdProto.Builder builder = TrackedAdProto.newBuilder();
            builder.setRequest(request);
            builder.setStartMillis(currentTimeMillis);
            // The id is the start time in milliseconds, an underscore and the hex of a random int,
            // so two ads created in the same millisecond still get different ids.
            return new TrackedAd(builder, currentTimeMillis + "_"
                    + Integer.toHexString(random.nextInt()));
        }

        static TrackedAd restore(String id, String data) {
            try {
                JSONObject obj = new JSONObject(data);
                TrackedAdProto.Builder proto = TrackedAdProto.newBuilder();
                proto.mergeFrom(Base64.decode(obj.getString("proto"), 0));
                TrackedAd trackedAd = new TrackedAd(proto, id);
                // State comes back from the stored ordinal, overriding the LOADING set by the
                // constructor.
                trackedAd.state = AdState.values()[obj.getInt("state")];
                return trackedAd;
            } catch (JSONException | ProtoParseException e) {
                return null;
            }
        }

        private TrackedAd(TrackedAdProto.Builder builder, String id) {
            state = AdState.LOADING;
            this.builder = builder;
            this.id = id;
        }

        /**
         * A start time later than now is reset to now, so the age restarts from zero instead of
         * going negative.
         */
        final long ageMillis() {
            long currentTimeMillis = System.currentTimeMillis();
            long age = currentTimeMillis - builder.getStartMillis();
            if (age < 0) {
                builder.setStartMillis(currentTimeMillis);
                return 0;
            }
            return age;
        }

        final boolean isExpired() {
            // && binds tighter than ||: LOADING ads expire after one hour, LOADED ads after two
            // days, and SEND_SOON or SEND_NOW ads never expire here.
            return state == AdState.LOADING
                    && ageMillis() > TimeUnit.HOURS.toMillis(1)
                    || state == AdState.LOADED
                    && ageMillis() > TimeUnit.DAYS.toMillis(2);
        }

        @Override
        public final int compareTo(TrackedAd other) {
            // Returns the sign of the difference rather than casting the long difference to int,
            // which could overflow and flip the order.
            long diff = builder.getStartMillis() - other.builder.getStartMillis();
            if (diff < 0) {
                return -1;
            }
            return diff > 0 ? 1 : 0;
        }
    }
}
