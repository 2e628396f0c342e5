// Stand-in for the video SDK's user config: (config id, value) items handed to the editor; no engine reads them.
package com.ss.android.dalrivio;

/**
 * Unlike the SDK, this stub stores nothing: items ignore their id and value, and addConfig drops
 * them.
 */
public class VEUserConfig {
    public enum ConfigID {
        ConfigID_EnableAudioGBURefactor, ConfigID_EnableFileInfoCache, ConfigID_EnableGlobalEffect, ConfigID_EnableHighSpeedChange, ConfigID_EnableStickerAmazing, ConfigID_EnableVideoOutputCallback, ConfigID_ForceDetectFace, ConfigID_ForceDropFrameWithoutAudio, ConfigID_GraphRefactor, ConfigID_LoadImageOptimize, ConfigID_MaxAudioReaderCount, ConfigID_MaxImageTextureBufferCount, ConfigID_MaxImageTextureBufferHeight, ConfigID_MaxImageTextureBufferWidth, ConfigID_MaxSoftwareFreeReaderCount, ConfigID_MaxSoftwareVideoReaderCount, ConfigID_MaxTexturePoolCount, ConfigID_PinRefactor, ConfigID_TexturePoolCleanCount, ConfigID_UseEffectTransiton, ConfigID_UseGaussianOpt, ConfigID_UseImageAllocator, ConfigID_UseMultiEffectOpt, ConfigID_UseNewEngineEffectOpt, ConfigID_UseRefaCanvasWrap
    }

    public static class VEUserConfigItem {
        public VEUserConfigItem(ConfigID id, Object value) {
        }
    }

    public void addConfig(VEUserConfigItem item) {
    }
}
