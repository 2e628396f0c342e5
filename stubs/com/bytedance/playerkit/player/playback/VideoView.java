// Stand-in for the player kit's VideoView (com.bytedance.playerkit.player.playback): plays its
// media source through ExoPlayer onto a TextureView, with a layer host over it that hears taps,
// the bound source and ext info, and playback progress.
package com.bytedance.playerkit.player.playback;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.playerkit.player.source.MediaSource;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;

import org.json.JSONObject;

public class VideoView extends FrameLayout {
    /** Hears the buttons of the interact layer: the button's name and the ext info as JSON. */
    public interface InteractAble {
        void InteractBtnClick(String btn, String extInfo);
    }

    private static final long PROGRESS_INTERVAL_MS = 200;

    public InteractAble interactAble;

    private final VideoLayerHost layerHost;
    private final TextureView textureView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private final Runnable progressTick = new Runnable() {
        @Override
        public void run() {
            dispatchProgress();
            if (player != null && player.isPlaying()) handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };
    private ExoPlayer player;
    private MediaSource source;

    public VideoView(@NonNull Context context) {
        this(context, null);
    }

    public VideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        textureView = new TextureView(context);
        addView(textureView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layerHost = new VideoLayerHost(this);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (VideoLayer layer : layerHost.layers()) layer.onVideoViewClick(VideoView.this, (int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (VideoLayer layer : layerHost.layers()) layer.onVideoViewDoubleClick(VideoView.this, (int) e.getX(), (int) e.getY());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (VideoLayer layer : layerHost.layers()) layer.onVideoViewLongClick(VideoView.this, (int) e.getX(), (int) e.getY());
            }
        });
    }

    public VideoLayerHost layerHost() {
        return layerHost;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public void bindDataSource(MediaSource source) {
        this.source = source;
        if (player != null) {
            player.release();
            player = null;
        }
        for (VideoLayer layer : layerHost.layers()) layer.onVideoViewBindDataSource(source);
    }

    public MediaSource getDataSource() {
        return source;
    }

    public void bindExtInfo(JSONObject extInfo) {
        for (VideoLayer layer : layerHost.layers()) layer.onBindExtInfo(extInfo);
    }

    /** Prepares the bound source on first call, then plays. */
    public void startPlayback() {
        if (source == null) return;
        if (player == null) {
            player = new ExoPlayer.Builder(getContext()).build();
            player.setVideoTextureView(textureView);
            player.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int state) {
                    if (state == Player.STATE_READY || state == Player.STATE_ENDED) dispatchProgress();
                }

                @Override
                public void onIsPlayingChanged(boolean isPlaying) {
                    handler.removeCallbacks(progressTick);
                    if (isPlaying) handler.post(progressTick);
                }

                @Override
                public void onPositionDiscontinuity(@NonNull Player.PositionInfo oldPosition, @NonNull Player.PositionInfo newPosition, int reason) {
                    dispatchProgress();
                }
            });
            player.setMediaItem(MediaItem.fromUri(Uri.parse(source.getUrl())));
            player.prepare();
        }
        player.play();
    }

    public void pausePlayback() {
        if (player != null) player.pause();
    }

    public void seekTo(long position) {
        if (player != null) player.seekTo(position);
    }

    public boolean isPlaying() {
        return player != null && player.isPlaying();
    }

    public long getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    /** The media's length in ms, or 0 while unknown. */
    public long getDuration() {
        long duration = player == null ? C.TIME_UNSET : player.getDuration();
        return duration == C.TIME_UNSET ? 0 : duration;
    }

    public void stopPlayback() {
        handler.removeCallbacks(progressTick);
        if (player != null) {
            player.release();
            player = null;
        }
    }

    private void dispatchProgress() {
        long position = getCurrentPosition();
        long duration = getDuration();
        for (VideoLayer layer : layerHost.layers()) layer.onVideoViewProgress(position, duration);
    }
}
