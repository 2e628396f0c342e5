/*
 * Calls the parent layer's show, then setTextVisibility(false), so that setting is reapplied on
 * every show.
 */
package com.bytedance.volc.vod.scenekit.ui.video.scene.shortvideo.layer;

import com.bytedance.volc.vod.scenekit.ui.video.layer.SimpleProgressBarLayer;

public class ShortVideoProgressBarLayer extends SimpleProgressBarLayer {
    @Override
    public void show() {
        super.show();
        setTextVisibility(false);
    }
}
