/*
 * A video layer whose view is a seek bar pinned to the bottom. The bar exists only after
 * createView, so show, the text setter and progress updates all check for it first. Text
 * visibility is kept in a field and reapplied on show. Progress callbacks set the bar's duration
 * and position, and a finished drag seeks the layer's VideoView.
 */
package com.bytedance.volc.vod.scenekit.ui.video.layer;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.bytedance.playerkit.player.playback.VideoView;
import com.bytedance.volc.vod.scenekit.ui.video.layer.base.BaseLayer;
import com.bytedance.volc.vod.scenekit.ui.widgets.MediaSeekBar;

/**
 * A seek bar at the bottom of the video that follows playback, with the played and remaining
 * time; dragging it seeks the video.
 */
public class SimpleProgressBarLayer extends BaseLayer {
    private MediaSeekBar seekBar;
    private boolean textVisibility = true;

    @Override
    public String tag() {
        return "simple_progress";
    }

    @Override
    protected View createView(@NonNull ViewGroup parent) {
        seekBar = new MediaSeekBar(parent.getContext());
        seekBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        seekBar.setOnSeekListener(new MediaSeekBar.OnUserSeekListener() {
            @Override
            public void onUserSeekStart(long from) {
            }

            @Override
            public void onUserSeekPeeking(long to) {
            }

            @Override
            public void onUserSeekStop(long from, long to) {
                // Only the end of a drag seeks; the start and peeking callbacks leave playback
                // alone.
                VideoView videoView = videoView();
                if (videoView != null) videoView.seekTo(to);
            }
        });
        return seekBar;
    }

    @Override
    public void show() {
        super.show();
        if (seekBar == null) return;
        // Applies a visibility that was set before the view was created.
        setTextVisibility(textVisibility);
        VideoView videoView = videoView();
        // Fills the bar at once rather than waiting for the next progress callback.
        if (videoView != null) onVideoViewProgress(videoView.getCurrentPosition(), videoView.getDuration());
    }

    public void setTextVisibility(boolean visibility) {
        textVisibility = visibility;
        if (seekBar != null) seekBar.setTextVisibility(visibility);
    }

    @Override
    public void onVideoViewProgress(long position, long duration) {
        // A duration of 0 or less, as before the length is known, leaves the bar as it was.
        if (seekBar == null || duration <= 0) return;
        seekBar.setDuration(duration);
        seekBar.setCurrentPosition(position);
    }
}
