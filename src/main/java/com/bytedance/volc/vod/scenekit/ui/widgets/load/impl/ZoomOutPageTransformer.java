/*
 * Sets the alpha of the interact layer's host view on ViewPager2 pages. When a page reaches
 * position 0, its layer becomes opaque and the page is remembered. Whenever transformPage runs for
 * any page off position 0, the remembered page's layer drops to 0.3 alpha.
 */
package com.bytedance.volc.vod.scenekit.ui.widgets.load.impl;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.bytedance.playerkit.player.playback.VideoView;
import com.bytedance.volc.vod.scenekit.ui.video.layer.InteractLayer;

public class ZoomOutPageTransformer implements ViewPager2.PageTransformer {
    /**
     * Last page seen at position 0; every page is cast to VideoView.
     */
    View page;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position == 0) {
            if (this.page != null) {
                VideoView itemView = (VideoView) this.page;
                itemView.layerHost().findLayer("interact").layerHost().hostView().setAlpha(1f);
            }
            VideoView itemView = (VideoView) page;
            itemView.layerHost().findLayer(InteractLayer.class).layerHost().hostView().setAlpha(1f);
            this.page = page;
        } else {
            if (this.page != null) {
                VideoView itemView = (VideoView) this.page;
                itemView.layerHost().findLayer("interact").layerHost().hostView().setAlpha(0.3f);
            }
        }
    }
}
