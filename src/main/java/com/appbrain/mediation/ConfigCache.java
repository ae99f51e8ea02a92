/*
 * Caches mediation config lists per ad type and spec id, both in memory and in a private
 * SharedPreferences file. The constructor loads stored entries that are still fresh. fetch answers
 * from a fresh entry or sends a ConfigRequest on a BackgroundTask, and onPostExecute stores the
 * reply, rewrites the whole preferences file from the in-memory map and then calls back. Each
 * stored value is the expiry time in milliseconds, an underscore, and the Base64 bytes of the
 * ConfigList.
 */
package com.appbrain.mediation;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.appbrain.AdSpec;
import com.appbrain.internal.ApiClient;
import com.appbrain.internal.DebugSettings;
import com.appbrain.util.AppContext;
import com.appbrain.util.BackgroundTask;
import com.appbrain.util.ResultCallback;
import com.appbrain.util.Workers;
import com.appbrain.mediationproto.ConfigList;
import com.appbrain.mediationproto.ConfigRequest;
import com.appbrain.rpc.ProtoException;
import com.appbrain.proto.AdRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ConfigCache {
    /**
     * Upper bound on an entry's lifetime in normal mode; SHORT_AGE_MS takes its place whenever
     * debug settings are on, both here and in isFresh.
     */
    private static final long MAX_AGE_MS = TimeUnit.DAYS.toMillis(1);
    private static final long SHORT_AGE_MS = TimeUnit.SECONDS.toMillis(30);

    private static ConfigCache instance;

    private final Map<String, CacheEntry> entries;
    private final ApiClient client = ApiClient.getInstance();
    private final SharedPreferences prefs =
            AppContext.get().getSharedPreferences("ab_mediation_cfg", Context.MODE_PRIVATE);

    private ConfigCache() {
        Map<String, CacheEntry> map = new HashMap<String, CacheEntry>();
        for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
            try {
                // A value that is not a string, has no underscore, or fails to parse throws, and
                // that entry is dropped silently.
                String[] parts = ((String) entry.getValue()).split("_", 2);
                long expiresAt = Long.parseLong(parts[0]);
                if (isFresh(expiresAt)) {
                    ConfigList cfgList = ConfigList.parse(Base64.decode(parts[1], 0));
                    map.put(entry.getKey(), new CacheEntry(cfgList, expiresAt));
                }
            } catch (Exception ignored) {
            }
        }
        entries = map;
    }

    /**
     * Fetches the configuration for the given ad request. The config will be fetched from the cache
     * if possible, otherwise it will be loaded from the server.
     *
     * @param result receives the config list, or null if none could be fetched
     * @see ResultCallback
     */
    public final void fetch(
            final AdSpec adSpec, final AdRequest.Type type, final ResultCallback result) {
        final AdRequest request = AdapterLookup.buildRequest(adSpec, type);
        // No request can be built for this spec and type, so the caller gets null without any
        // cache lookup or network call.
        if (request == null) {
            result.onResult(null);
            return;
        }
        // Example key: an interstitial for spec id "x" becomes "INTERSTITIAL/x".
        final String key = type.name() + "/" + adSpec.id();
        final CacheEntry cached = entries.get(key);
        if (cached != null && isFresh(cached.expiresAt)) {
            result.onResult(cached.configs);
            return;
        }
        new BackgroundTask() {
            @Override
            protected final Object doInBackground() {
                try {
                    ConfigRequest.Builder requestBuilder = ConfigRequest.newBuilder();
                    requestBuilder.setAdRequest(request);
                    // A stale entry is still useful here: its info goes to the server as the
                    // previous info.
                    if (cached != null) {
                        requestBuilder.setPreviousInfo(cached.configs.getInfo());
                    }
                    return client.send(requestBuilder.build());
                } catch (IOException | ProtoException e) {
                    return null;
                }
            }

            @Override
            protected final void onPostExecute(Object response) {
                ConfigList configs = (ConfigList) response;
                if (configs != null) {
                    long ageMs =
                            DebugSettings.instance().isDebug() ? SHORT_AGE_MS : MAX_AGE_MS;
                    // Lifetime is the smaller of the mode cap and the server's timeout; a
                    // 600-second timeout in normal mode gives 600000 ms instead of 86400000. A
                    // timeout of zero makes an entry that isFresh never accepts.
                    ageMs = Math.min(ageMs, 1000L * configs.getTimeoutSeconds());
                    entries.put(key, new CacheEntry(configs, System.currentTimeMillis() + ageMs));

                    SharedPreferences.Editor edit = prefs.edit();
                    // Clearing first means keys whose entries have gone stale are not written
                    // back, so the file holds only fresh entries even though the map may keep
                    // stale ones.
                    edit.clear();
                    for (Map.Entry<String, CacheEntry> entry : entries.entrySet()) {
                        CacheEntry cacheEntry = entry.getValue();
                        if (isFresh(cacheEntry.expiresAt)) {
                            edit.putString(entry.getKey(), cacheEntry.expiresAt
                                    + "_" + Base64.encodeToString(cacheEntry.configs.toByteArray(),
                                    0));
                        }
                    }
                    Workers.apply(edit);
                }
                // Reached with null when the request failed; any older cache entry is then left as
                // it was.
                result.onResult(configs);
            }
        }.execute(new Void[0]);
    }

    /**
     * Fresh means the expiry lies in the future and no further ahead than the current cap, so an
     * entry saved with the one-day cap is rejected while debug mode's 30-second cap applies.
     */
    private static boolean isFresh(long expiresAt) {
        long age = expiresAt - System.currentTimeMillis();
        return age > 0
                && age <= (DebugSettings.instance().isDebug() ? SHORT_AGE_MS : MAX_AGE_MS);
    }

    public static ConfigCache getInstance() {
        if (instance == null) {
            instance = new ConfigCache();
        }
        return instance;
    }

    private static final class CacheEntry {
        private final ConfigList configs;
        private final long expiresAt;

        CacheEntry(ConfigList configs, long expiresAt) {
            this.configs = configs;
            this.expiresAt = expiresAt;
        }
    }
}
