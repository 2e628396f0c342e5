// Stand-in for the video SDK's recorder. No camera engine or encoder is present: it keeps its tracks
// and encode / display settings, and each startRecord /
// stopRecord writes one stand-in media file (see VEMediaFile) into its work dir, lasting the clock
// time recorded divided by the speed. recordedVideoPaths, deleteLastFrag, clearAllFrags and
// endFrameTime follow those files. Screen shots and rendered frames are plain black bitmaps (or the
// given frame scaled). Listener calls (native init, info 1000/1001, record time) go through the
// main thread.
package com.ss.android.dalrivio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.ss.android.dalrivio.filterparam.VEEffectFilterParam;
import com.ss.android.dalrivio.model.VEPrePlayParams;
import com.ss.android.ttve.model.VEFrame;
import com.ss.android.ttve.model.VETrackParams;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Unlike the SDK recorder, this stub does nothing on many calls: the audio, MP4 and effect
 * toggles, and the composer-mode, composer-node, filter, effect-switch, volume and duet calls, do
 * no more than check their arguments and return a code.
 */
public class VERecorder {
    public enum VERecorderState { IDLE, PREVIEWING, RECORDING }

    public interface IBitmapShotScreenCallback {
        void onShotScreen(Bitmap bitmap, int ret);
    }

    public interface VECameraZoomListener {
        void onZoomSupport(int cameraType, boolean supportZoom, boolean supportSmooth, float maxZoom, List<Integer> ratios);

        void onChange(int cameraType, float zoomValue, boolean stopped);

        boolean enableSmooth();
    }

    /** Period of the record time info while recording, in ms. */
    static final long RECORD_INFO_PERIOD_MS = 30;

    private final String workDir;
    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private VEListener.VERecorderStateExtListener stateListener;
    private VECommonCallback infoListener;

    private VEVideoEncodeSettings videoEncodeSettings = new VEVideoEncodeSettings.Builder(1).build();
    private VEDisplaySettings displaySettings;
    private boolean nativeInited;
    private Surface surface;
    private VECameraCapture capture;
    private boolean prePlaying;

    private final Map<Integer, TreeMap<Integer, VETrackParams>> tracks = new HashMap<>();
    private final Map<Integer, Integer> nextTrackIndex = new HashMap<>();
    private final VEEffect effect = new VEEffect();

    private final List<String> segmentPaths = new ArrayList<>();
    private int segmentCount;
    private boolean recording;
    private long recordStart;
    private float recordSpeed = 1f;
    private boolean hwEncoderReported;

    private final Runnable recordInfoTick = new Runnable() {
        @Override
        public void run() {
            if (!recording) return;
            sendRecordInfo();
            mainHandler.postDelayed(this, RECORD_INFO_PERIOD_MS);
        }
    };

    public VERecorder(String workDir, Context context) {
        this.workDir = workDir;
        this.context = context;
        new File(workDir).mkdirs();
    }

    /** The preview follows the view's surface. */
    public VERecorder(String workDir, Context context, SurfaceView surfaceView) {
        this(workDir, context);
        if (surfaceView != null) {
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    startPreview(holder.getSurface());
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                    changeSurface(holder.getSurface());
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                    stopPreview();
                }
            });
        }
    }

    public void setRecorderStateListener(VEListener.VERecorderStateExtListener listener) {
        stateListener = listener;
    }

    public void setOnInfoListener(VECommonCallback listener) {
        infoListener = listener;
    }

    /** 0 on success; onNativeInit(0) follows, then onInfo(1000) once a surface is there. */
    public int init(VECameraSettings cameraSettings, VEVideoEncodeSettings videoSettings,
                    VEAudioEncodeSettings audioSettings, VEPreviewSettings previewSettings) {
        File dir = new File(workDir);
        if (!dir.isDirectory() && !dir.mkdirs()) return -1;
        if (videoSettings != null) videoEncodeSettings = videoSettings;
        if (displaySettings == null && previewSettings != null && previewSettings.getRenderSize() != null) {
            displaySettings = new VEDisplaySettings.Builder().setRenderSize(previewSettings.getRenderSize()).build();
        }
        nativeInited = true;
        mainHandler.post(() -> {
            VEListener.VERecorderStateExtListener l = stateListener;
            if (l != null) l.onNativeInit(0, "init success");
        });
        if (surface != null) postInfo(1000, "preview surface created");
        return 0;
    }

    private void postInfo(int type, String msg) {
        mainHandler.post(() -> {
            VEListener.VERecorderStateExtListener l = stateListener;
            if (l != null) l.onInfo(type, 0, msg);
        });
    }

    public int startPreview(Surface surface) {
        if (surface == null) return -1;
        this.surface = surface;
        if (nativeInited) postInfo(1000, "preview surface created");
        return 0;
    }

    public int changeSurface(Surface surface) {
        if (surface == null) return -1;
        this.surface = surface;
        return 0;
    }

    public int stopPreview() {
        return stopPreview(false);
    }

    /**
     * This stub ignores the sync flag, so both forms of stopPreview stop the same way.
     */
    public int stopPreview(boolean sync) {
        if (surface == null) return -1;
        surface = null;
        if (nativeInited) postInfo(1001, "preview surface destroyed");
        return 0;
    }

    /** Starts the camera's preview into this recorder. */
    public int startCameraPreview(VECameraCapture capture) {
        if (capture == null) return -1;
        this.capture = capture;
        return capture.startPreview();
    }

    /**
     * This stub ignores the pre-play params and only sets the flag that stopPrePlay checks.
     */
    public int startPrePlay(VEPrePlayParams params) {
        if (!nativeInited) return -1;
        prePlaying = true;
        return 0;
    }

    /** 0 and listener.onDone(0) when pre-play was running; -1 (no callback) otherwise. */
    public int stopPrePlay(VEListener.VECallListener listener) {
        if (!prePlaying) return -1;
        prePlaying = false;
        if (listener != null) listener.onDone(0);
        return 0;
    }

    public VEVideoEncodeSettings getVideoEncodeSettings() {
        return videoEncodeSettings;
    }

    public int changeVideoEncodeSettings(VEVideoEncodeSettings settings) {
        if (settings == null || recording) return -1;
        videoEncodeSettings = settings;
        return 0;
    }

    public int setDisplaySettings(VEDisplaySettings settings) {
        if (settings == null) return -1;
        displaySettings = settings;
        return 0;
    }

    public VEDisplaySettings getDisplaySettings() {
        return displaySettings;
    }

    public void enableEffectAmazing(boolean enable) {
    }

    public void enableRecordingMp4(boolean enable) {
    }

    public void enableAudio(boolean enable) {
    }

    public int enableAudioRecorder(boolean enable) {
        return 0;
    }

    public int initDuet(VEDuetSettings settings) {
        if (settings == null) return -1;
        return 0;
    }

    // ---- composer nodes, filter, effect ----

    public int setComposerMode(int mode, int orderType) {
        return 0;
    }

    public synchronized int appendComposerNodes(String[] nodes, int count) {
        return appendComposerNodesWithTag(nodes, count, null);
    }

    public synchronized int appendComposerNodesWithTag(String[] nodes, int count, String[] tags) {
        if (nodes == null || count < 0 || count > nodes.length) return -1;
        return 0;
    }

    public synchronized int setComposerNodesWithTag(String[] nodes, int count, String[] tags) {
        if (nodes == null || count < 0 || count > nodes.length) return -1;
        return appendComposerNodesWithTag(nodes, count, tags);
    }

    public synchronized int removeComposerNodes(String[] nodes, int count) {
        if (nodes == null || count < 0 || count > nodes.length) return -1;
        return 0;
    }

    public synchronized int replaceComposerNodesWithTag(String[] oldNodes, int oldCount, String[] newNodes,
                                                        int newCount, String[] tags) {
        int ret = removeComposerNodes(oldNodes, oldCount);
        if (ret != 0) return ret;
        return appendComposerNodesWithTag(newNodes, newCount, tags);
    }

    public synchronized int updateComposerNode(String node, String key, float value) {
        if (node == null || key == null) return -1;
        return 0;
    }

    /** An empty or null path removes the filter. */
    public int setFilterNew(String path, float intensity) {
        // In this stub no filter is set or removed for any path or intensity, and the call always
        // returns 0.
        return 0;
    }

    public int switchEffect(VEEffectFilterParam param) {
        return 0;
    }

    public VEEffect getEffect() {
        return effect;
    }

    // ---- tracks (type 0 video, 1 audio; index 0 of the video type is the camera track) ----

    private TreeMap<Integer, VETrackParams> tracksOf(int type) {
        TreeMap<Integer, VETrackParams> map = tracks.get(type);
        if (map == null) {
            map = new TreeMap<>();
            tracks.put(type, map);
        }
        return map;
    }

    /** The new track's index (from 1), or -1 without params. */
    public synchronized int addTrack(int type, VETrackParams params) {
        if (params == null) return -1;
        Integer next = nextTrackIndex.get(type);
        int index = next == null ? 1 : next;
        nextTrackIndex.put(type, index + 1);
        tracksOf(type).put(index, params);
        return index;
    }

    public synchronized int updateTrack(int type, int index, VETrackParams params) {
        if (params == null) return -1;
        boolean cameraTrack = type == 0 && index == 0;
        if (!cameraTrack && !tracksOf(type).containsKey(index)) return -1;
        tracksOf(type).put(index, params);
        return 0;
    }

    public synchronized int removeTrack(int type, int index) {
        return tracksOf(type).remove(index) != null ? 0 : -1;
    }

    public int setVolume(VEVolumeParam param) {
        if (param == null) return -1;
        return 0;
    }

    // ---- recording ----

    /** Starts a segment at {@code speed} (2 = twice as fast: half the clock time is recorded). */
    public synchronized int startRecord(float speed) {
        if (!nativeInited || recording || speed <= 0) return -1;
        recording = true;
        recordStart = SystemClock.elapsedRealtime();
        recordSpeed = speed;
        if (!hwEncoderReported) {
            hwEncoderReported = true;
            boolean hw = videoEncodeSettings.isSupportHwEnc();
            mainHandler.post(() -> {
                VEListener.VERecorderStateExtListener l = stateListener;
                if (l != null) l.onHardEncoderInit(hw);
            });
        }
        mainHandler.postDelayed(recordInfoTick, RECORD_INFO_PERIOD_MS);
        return 0;
    }

    public boolean isRecording() {
        return recording;
    }

    private long runningDuration() {
        return recording ? (long) ((SystemClock.elapsedRealtime() - recordStart) / recordSpeed) : 0;
    }

    /** Ends the segment and writes its file; 0 on success. */
    public synchronized int stopRecord() {
        if (!recording) return -1;
        long duration = runningDuration();
        recording = false;
        mainHandler.removeCallbacks(recordInfoTick);
        VESize res = videoEncodeSettings.getVideoRes();
        String path = new File(workDir, "segment_" + (segmentCount++) + "_" + System.currentTimeMillis() + ".mp4")
                .getAbsolutePath();
        try {
            VEMediaFile.write(path, duration, recordSpeed, res.width, res.height);
        } catch (IOException e) {
            return -1;
        }
        segmentPaths.add(path);
        mainHandler.post(this::sendRecordInfo);
        return 0;
    }

    /** As {@link #stopRecord()}; the listener gets its result on the main thread. */
    public int stopRecord(VEListener.VECallListener listener) {
        int ret = stopRecord();
        if (listener != null) mainHandler.post(() -> listener.onDone(ret));
        return ret;
    }

    private void sendRecordInfo() {
        VECommonCallback l = infoListener;
        if (l != null) {
            l.onCallback(VEInfo.TE_RECORD_INFO_RECORDING_CLIP_TIMESTAMP, (int) getEndFrameTime(), 0f, "");
        }
    }

    private List<String> existingSegments() {
        for (Iterator<String> it = segmentPaths.iterator(); it.hasNext(); ) {
            if (!new File(it.next()).isFile()) it.remove();
        }
        return segmentPaths;
    }

    /** The segment files still on disk, oldest first. */
    public synchronized String[] getRecordedVideoPaths() {
        return existingSegments().toArray(new String[0]);
    }

    /** Recorded time in ms: the segment files' durations plus the running segment. */
    public synchronized long getEndFrameTime() {
        long total = 0;
        for (String path : existingSegments()) {
            VEMediaFile.Info info = VEMediaFile.read(path);
            if (info != null) total += info.durationMs;
        }
        return total + runningDuration();
    }

    public synchronized int deleteLastFrag() {
        List<String> segments = existingSegments();
        if (segments.isEmpty()) return -1;
        String last = segments.remove(segments.size() - 1);
        new File(last).delete();
        return 0;
    }

    public synchronized int clearAllFrags() {
        for (String path : existingSegments()) new File(path).delete();
        segmentPaths.clear();
        return 0;
    }

    // ---- pictures ----

    private static Bitmap plainBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return bitmap;
    }

    private VESize outputSize(VESize wanted) {
        if (wanted != null && wanted.width > 0 && wanted.height > 0) return wanted;
        if (displaySettings != null && displaySettings.getRenderSize() != null) return displaySettings.getRenderSize();
        return videoEncodeSettings.getVideoRes();
    }

    /** The current picture as a plain bitmap of width x height; callback(null, -1) before init. */
    public int shotScreen(int width, int height, boolean a, boolean b, IBitmapShotScreenCallback callback, boolean c) {
        if (callback == null) return -1;
        if (!nativeInited || width <= 0 || height <= 0) {
            callback.onShotScreen(null, -1);
            return -1;
        }
        callback.onShotScreen(plainBitmap(width, height), 0);
        return 0;
    }

    /** Hands the current picture (plain, of the target size) to the settings' callback. */
    public VERecorderState getPreviewFrame(VEGetFrameSettings settings) {
        // The pixel array passed on here is left all zero rather than holding rendered content.
        // The returned state comes only from the recording flag and the current surface.
        if (nativeInited && settings != null && settings.getGetFrameCallback() != null) {
            VESize size = outputSize(settings.getTargetResolution());
            settings.getGetFrameCallback().onResult(new int[size.width * size.height], size.width, size.height);
        }
        return recording ? VERecorderState.RECORDING : surface != null ? VERecorderState.PREVIEWING : VERecorderState.IDLE;
    }

    /** Scales the frame to the target size (centre crop) and hands its pixels to the callback. */
    public int renderFrame(VEFrame frame, VEGetFrameSettings settings) {
        if (frame == null || settings == null || settings.getGetFrameCallback() == null) return -1;
        VESize size = settings.getTargetResolution();
        Bitmap src = frame.toBitmap();
        Bitmap out = size == null || size.width <= 0 || size.height <= 0 ? src : centerCrop(src, size.width, size.height);
        int[] pixels = new int[out.getWidth() * out.getHeight()];
        out.getPixels(pixels, 0, out.getWidth(), 0, 0, out.getWidth(), out.getHeight());
        settings.getGetFrameCallback().onResult(pixels, out.getWidth(), out.getHeight());
        return 0;
    }

    private static Bitmap centerCrop(Bitmap src, int width, int height) {
        float scale = Math.max((float) width / src.getWidth(), (float) height / src.getHeight());
        int w = Math.max(width, Math.round(src.getWidth() * scale));
        int h = Math.max(height, Math.round(src.getHeight() * scale));
        Bitmap scaled = Bitmap.createScaledBitmap(src, w, h, true);
        return Bitmap.createBitmap(scaled, (w - width) / 2, (h - height) / 2, width, height);
    }

    public synchronized void onDestroy() {
        if (recording) stopRecord();
        mainHandler.removeCallbacks(recordInfoTick);
        prePlaying = false;
        surface = null;
        nativeInited = false;
        capture = null;
        stateListener = null;
        infoListener = null;
    }
}
