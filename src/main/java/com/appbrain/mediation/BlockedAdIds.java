/*
 * Answers whether an ad spec appears in the space-separated "medadids" remote setting, using one
 * shared instance whose parsed set is rebuilt whenever RemoteFlags' server time value differs from
 * the one seen at the last rebuild.
 */
package com.appbrain.mediation;

import com.appbrain.AdSpec;
import com.appbrain.internal.RemoteFlags;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps the set of ad ids listed in the remote "medadids" setting.
 */
public final class BlockedAdIds {
    private static final BlockedAdIds instance = new BlockedAdIds();

    private final Set<AdSpec> blockedIds = new HashSet<AdSpec>();
    private long lastRefresh;

    public static BlockedAdIds getInstance() {
        return instance;
    }

    public final synchronized boolean isBlocked(AdSpec adSpec) {
        if (adSpec == null) {
            return false;
        }
        long time = RemoteFlags.instance().serverTimeMillis();
        // Rebuilding only when that value changes keeps repeated lookups from reparsing the
        // setting; tokens that AdSpec.parse returns null for are skipped, and a null spec is never
        // blocked.
        if (lastRefresh != time) {
            lastRefresh = time;
            blockedIds.clear();
            String adIds = RemoteFlags.getString("medadids", null);
            if (adIds != null) {
                for (String idStr : adIds.split(" ")) {
                    AdSpec id = AdSpec.parse(idStr);
                    if (id != null) {
                        blockedIds.add(id);
                    }
                }
            }
        }
        return blockedIds.contains(adSpec);
    }
}
