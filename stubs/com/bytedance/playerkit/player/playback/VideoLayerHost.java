// Stand-in for the player kit's VideoLayerHost (com.bytedance.playerkit.player.playback): the
// layers of a VideoView, whose views sit in one frame over the video.
package com.bytedance.playerkit.player.playback;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class VideoLayerHost {
    private final VideoView videoView;
    private final FrameLayout hostView;
    private final List<VideoLayer> layers = new ArrayList<>();

    VideoLayerHost(VideoView videoView) {
        this.videoView = videoView;
        hostView = new FrameLayout(videoView.getContext());
        videoView.addView(hostView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void addLayer(VideoLayer layer) {
        layers.add(layer);
        layer.bindLayerHost(this);
    }

    public VideoLayer findLayer(String tag) {
        for (VideoLayer layer : layers) {
            if (tag.equals(layer.tag())) return layer;
        }
        return null;
    }

    public <T extends VideoLayer> T findLayer(Class<T> layerClass) {
        for (VideoLayer layer : layers) {
            if (layerClass.isInstance(layer)) return layerClass.cast(layer);
        }
        return null;
    }

    public List<VideoLayer> layers() {
        return new ArrayList<>(layers);
    }

    public FrameLayout hostView() {
        return hostView;
    }

    public VideoView videoView() {
        return videoView;
    }
}
