/*
 * Builds a VEUserConfig that holds a fixed set of pipeline, decoding, texture-cache, audio and
 * effect settings. Each call yields the same values whatever the caller.
 */
package com.bytedance.ugc.recorder.audio

import com.ss.android.dalrivio.VEUserConfig

/**
 * The object keeps no fields, so calls share no state through it.
 */
object VEConfigManager {

    /**
     * Returns a new VEUserConfig on each call, so a caller that adds items to its copy does not
     * change what later callers receive. Items are added in source order through apply. The
     * toggles pass Boolean values, except UseNewEngineEffectOpt, which passes the Int 1. The
     * current numbers keep related pairs in step: 2 free software readers against a maximum of 9,
     * and texture-pool cleanup at 35 against a pool cap of 50. Texture buffers are capped at 2200
     * by 2200, and the audio reader count is set to Int.MAX_VALUE.
     */
    fun getConfig(): VEUserConfig = VEUserConfig().apply {
        /** 启用GraphRefactor管线*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_GraphRefactor, true))

        /** 禁用GBU算法*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_EnableAudioGBURefactor, false))

        /** 开启新引擎特效优化*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_UseNewEngineEffectOpt, 1))

        /** 启用全局特效*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_EnableGlobalEffect, true))

        /** 禁用文件信息缓存*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_EnableFileInfoCache, false))

        /** 关闭PinRefactor*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_PinRefactor, false))

        /** 开启图片缓存池*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_UseImageAllocator, true))

        /** 开启多特效优化*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_UseMultiEffectOpt, true))

        /** 开启高斯模糊优化*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_UseGaussianOpt, true))

        /** 启用保持画布管线*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_UseRefaCanvasWrap, true))

        /** 最大软解路数*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_MaxSoftwareVideoReaderCount, 9))

        /** 最大空闲软解路数，请保持小于MaxSoftwareVideoReaderCount*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_MaxSoftwareFreeReaderCount, 2))

        /** 最大纹理缓存池数量*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_MaxImageTextureBufferCount, 10))

        /** 单张纹理最大宽度*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_MaxImageTextureBufferWidth, 2200))

        /** 单张纹理最大高度*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_MaxImageTextureBufferHeight, 2200))

        /** 音频丢帧时也丢视频帧*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_ForceDropFrameWithoutAudio, true))

        /** 最大音频文件并发读取个数*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_MaxAudioReaderCount, Int.MAX_VALUE))
        
        /** 最大textureBuffer池数量*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_MaxTexturePoolCount, 50))

        /** 可复用texture缓存池的数量达到改值，会执行清理，释放texture*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_TexturePoolCleanCount, 35))

        /** 启用效果级转场*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_UseEffectTransiton, true))

        /** 启用sdk强制人脸检测*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_ForceDetectFace, true))

        /** 启用"贴纸增强"能力 */
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_EnableStickerAmazing, true))

        /** 图片加载优化 */
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_LoadImageOptimize, true))

        /** 启用高速变速*/
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_EnableHighSpeedChange, true))

        /** 开启视频输出回调 */
        addConfig(VEUserConfig.VEUserConfigItem(VEUserConfig.ConfigID.ConfigID_EnableVideoOutputCallback, true))
    }
}
