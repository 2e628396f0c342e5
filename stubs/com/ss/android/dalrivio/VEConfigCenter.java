// Stand-in for the video SDK's config center: no native side exists to take the values.
package com.ss.android.dalrivio;

public class VEConfigCenter {
    private static final VEConfigCenter INSTANCE = new VEConfigCenter();

    public static VEConfigCenter getInstance() {
        return INSTANCE;
    }

    public void updateValue(String key, Object value) {
    }

    public void syncConfigToNative() {
    }
}
