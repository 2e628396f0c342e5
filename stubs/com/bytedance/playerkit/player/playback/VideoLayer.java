// Stand-in for the player kit's VideoLayer (com.bytedance.playerkit.player.playback): a view over
// a VideoView, made on first show inside its layer host, hearing the video view's events.
package com.bytedance.playerkit.player.playback;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bytedance.playerkit.player.source.MediaSource;

import org.json.JSONObject;

public abstract class VideoLayer {
    private VideoLayerHost host;
    private View view;

    public abstract String tag();

    protected abstract View createView(@NonNull ViewGroup parent);

    void bindLayerHost(VideoLayerHost host) {
        this.host = host;
    }

    public VideoLayerHost layerHost() {
        return host;
    }

    public VideoView videoView() {
        return host == null ? null : host.videoView();
    }

    public View getView() {
        return view;
    }

    public void show() {
        if (host == null) return;
        if (view == null) {
            view = createView(host.hostView());
            host.hostView().addView(view);
        }
        view.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (view != null) view.setVisibility(View.GONE);
    }

    public boolean isShowing() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void onVideoViewClick(VideoView videoView, int x, int y) {
    }

    public void onVideoViewDoubleClick(VideoView videoView, int x, int y) {
    }

    public void onVideoViewLongClick(VideoView videoView, int x, int y) {
    }

    public void onVideoViewBindDataSource(MediaSource source) {
    }

    public void onBindExtInfo(JSONObject extInfo) {
    }

    /** Playback position and duration in ms, while playing, after a seek and once prepared. */
    public void onVideoViewProgress(long position, long duration) {
    }
}
