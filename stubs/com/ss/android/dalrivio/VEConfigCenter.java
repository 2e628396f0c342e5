// Stand-in for the video SDK's config center: keeps values by key; syncConfigToNative publishes the
// pending values (no native side exists, so they are kept as the synced set).
package com.ss.android.dalrivio;

import java.util.HashMap;
import java.util.Map;

public class VEConfigCenter {
    private static final VEConfigCenter INSTANCE = new VEConfigCenter();

    private final Map<String, Object> pending = new HashMap<>();
    private final Map<String, Object> synced = new HashMap<>();

    public static VEConfigCenter getInstance() {
        return INSTANCE;
    }

    public synchronized void updateValue(String key, Object value) {
        pending.put(key, value);
    }

    public synchronized void syncConfigToNative() {
        synced.putAll(pending);
    }

    /** The value that reached the native side by syncConfigToNative, or null. */
    public synchronized Object getSyncedValue(String key) {
        return synced.get(key);
    }
}
