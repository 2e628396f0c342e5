// Stand-in for the video SDK's user config: a list of (config id, value) items handed to the editor.
package com.ss.android.dalrivio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VEUserConfig {
    public enum ConfigID {
        ConfigID_EnableAudioGBURefactor, ConfigID_EnableFileInfoCache, ConfigID_EnableGlobalEffect, ConfigID_EnableHighSpeedChange, ConfigID_EnableStickerAmazing, ConfigID_EnableVideoOutputCallback, ConfigID_ForceDetectFace, ConfigID_ForceDropFrameWithoutAudio, ConfigID_GraphRefactor, ConfigID_LoadImageOptimize, ConfigID_MaxAudioReaderCount, ConfigID_MaxImageTextureBufferCount, ConfigID_MaxImageTextureBufferHeight, ConfigID_MaxImageTextureBufferWidth, ConfigID_MaxSoftwareFreeReaderCount, ConfigID_MaxSoftwareVideoReaderCount, ConfigID_MaxTexturePoolCount, ConfigID_PinRefactor, ConfigID_TexturePoolCleanCount, ConfigID_UseEffectTransiton, ConfigID_UseGaussianOpt, ConfigID_UseImageAllocator, ConfigID_UseMultiEffectOpt, ConfigID_UseNewEngineEffectOpt, ConfigID_UseRefaCanvasWrap
    }

    public static class VEUserConfigItem {
        private final ConfigID id;
        private final Object value;

        public VEUserConfigItem(ConfigID id, Object value) {
            this.id = id;
            this.value = value;
        }

        public ConfigID getId() {
            return id;
        }

        public Object getValue() {
            return value;
        }
    }

    private final List<VEUserConfigItem> items = new ArrayList<>();

    public void addConfig(VEUserConfigItem item) {
        items.add(item);
    }

    public List<VEUserConfigItem> getConfigs() {
        return Collections.unmodifiableList(items);
    }

    /** The value last added for {@code id}, or null. */
    public Object getValue(ConfigID id) {
        Object value = null;
        for (VEUserConfigItem item : items) {
            if (item.id == id) value = item.value;
        }
        return value;
    }
}
