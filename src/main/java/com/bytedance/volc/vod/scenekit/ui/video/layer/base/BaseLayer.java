package com.bytedance.volc.vod.scenekit.ui.video.layer.base;

import com.bytedance.playerkit.player.playback.VideoLayer;

/**
 * The scene kit's layers over a VideoView.
 */
public abstract class BaseLayer extends VideoLayer {
}
