// Stand-in for the video SDK's editor. No engine is present: it keeps the clips, audio tracks
// and filters it is given; compile writes the clips one after another to the
// video output and the audio tracks (by sequence start) to the audio output, then calls its
// listener; genReverseVideo writes the reversed copy. Media files are the plain ones described in
// VEMediaFile (other files are copied as they are).
package com.ss.android.dalrivio;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.dalrivio.clipparam.VEClipTimelineParam;
import com.ss.android.dalrivio.filterparam.VEBaseFilterParam;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class VEEditor {
    public enum VIDEO_RATIO { VIDEO_OUT_RATIO_ORIGINAL }

    public enum SEEK_MODE {
        EDITOR_REFRESH_MODE_FOECE(1);

        public final int value;

        SEEK_MODE(int value) {
            this.value = value;
        }
    }

    // ---- global options: no engine reads them ----

    public static void setMaxImageBufferCount(int count) {
    }

    public static void setOptConfig(int config) {
    }

    public static void setEnableEffectTransition(boolean enable) {
    }

    public static void setEnableEffectCanvas(boolean enable) {
    }

    public static void enableHighSpeed(boolean enable) {
    }

    /** One audio track; times in ms. */
    public static class AudioTrack {
        public final String path;
        public final int trimIn;
        public final int trimOut;
        public final int seqIn;
        public final int seqOut;
        public final boolean loop;

        AudioTrack(String path, int trimIn, int trimOut, int seqIn, int seqOut, boolean loop) {
            this.path = path;
            this.trimIn = trimIn;
            this.trimOut = trimOut;
            this.seqIn = seqIn;
            this.seqOut = seqOut;
            this.loop = loop;
        }
    }

    private Handler messageHandler;
    private boolean destroyed;

    private String[] videoPaths;
    private final Map<Integer, AudioTrack> audioTracks = new TreeMap<>();
    private int nextAudioTrack = 1;
    private final Set<Integer> filters = new HashSet<>();
    private int nextFilter = 1;

    public VEEditor(String workspace) {
        this(workspace, null);
    }

    public VEEditor(String workspace, VEUserConfig userConfig) {
        if (workspace != null) new File(workspace).mkdirs();
    }

    /** Listener calls are delivered on this looper (else on the calling thread). */
    public void setMessageHandlerLooper(Looper looper) {
        messageHandler = looper == null ? null : new Handler(looper);
    }

    private void deliver(Runnable r) {
        Handler h = messageHandler;
        if (h != null) h.post(r);
        else r.run();
    }

    /**
     * Sets the main track's clips (whole files). The other inputs are not kept by this stand-in. 0 on success, -1 without clips or with a missing file.
     */
    public synchronized int init2(String[] videoPaths, int[] trimIns, int[] trimOuts, String[] transitions,
                                  String[] audioPaths, int[] audioTrimIns, int[] audioTrimOuts,
                                  float[] videoSpeeds, float[] audioSpeeds, int[] rotations, VIDEO_RATIO ratio) {
        if (destroyed || videoPaths == null || videoPaths.length == 0) return -1;
        if ((trimIns != null && trimIns.length != videoPaths.length)
                || (trimOuts != null && trimOuts.length != videoPaths.length)) return -1;
        for (String path : videoPaths) {
            if (path == null || !new File(path).isFile()) return -1;
        }
        this.videoPaths = videoPaths.clone();
        if (audioPaths != null) {
            for (int i = 0; i < audioPaths.length; i++) {
                int in = audioTrimIns != null && i < audioTrimIns.length ? audioTrimIns[i] : 0;
                int out = audioTrimOuts != null && i < audioTrimOuts.length ? audioTrimOuts[i] : -1;
                addAudioTrack(audioPaths[i], in, out, 0, out - in, false);
            }
        }
        return 0;
    }

    /** The new audio track's index (from 1), or -1 when the file is missing. */
    public synchronized int addAudioTrack(String path, int trimIn, int trimOut, int seqIn, int seqOut, boolean loop) {
        if (destroyed || path == null || !new File(path).isFile()) return -1;
        int index = nextAudioTrack++;
        audioTracks.put(index, new AudioTrack(path, trimIn, trimOut, seqIn, seqOut, loop));
        return index;
    }

    /** The new filter's index (from 1), or -1 without a param. */
    public synchronized int addTrackFilter(int trackType, int trackIndex, VEBaseFilterParam param, int start, int end) {
        if (destroyed || param == null) return -1;
        int index = nextFilter++;
        filters.add(index);
        return index;
    }

    public synchronized int updateTrackClipFilter(int clipIndex, int filterIndex, VEBaseFilterParam param) {
        if (!filters.contains(filterIndex) || param == null) return -1;
        return 0;
    }

    /** Sets the timeline params of the given clips of a track type; -1 when the arrays differ in length. */
    public synchronized int updateClipsTimelineParam(int trackType, int[] clipIndices, VEClipTimelineParam[] params) {
        if (clipIndices == null || params == null || clipIndices.length != params.length) return -1;
        return 0;
    }

    /**
     * Writes the outputs, then calls the listener (progress 1, done; or error). The audio output
     * (when a path is given) holds the audio tracks by sequence start. False when nothing was set.
     */
    public boolean compile(String outVideoPath, String outAudioPath, VEVideoEncodeSettings videoSettings,
                           VEAudioEncodeSettings audioSettings, VEListener.VEEditorCompileListener listener) {
        List<String> video;
        List<AudioTrack> audio;
        synchronized (this) {
            if (destroyed || videoPaths == null || outVideoPath == null) return false;
            video = new ArrayList<>();
            Collections.addAll(video, videoPaths);
            audio = new ArrayList<>(audioTracks.values());
        }
        Collections.sort(audio, (a, b) -> Integer.compare(a.seqIn, b.seqIn));
        String error = null;
        if (!VEMediaFile.concat(video, outVideoPath)) {
            error = "can't write " + outVideoPath;
        } else if (outAudioPath != null) {
            List<String> audioPaths = new ArrayList<>();
            for (AudioTrack track : audio) audioPaths.add(track.path);
            if (!VEMediaFile.concat(audioPaths, outAudioPath)) error = "can't write " + outAudioPath;
        }
        final String msg = error;
        if (listener != null) {
            deliver(() -> {
                if (msg != null) {
                    listener.onCompileError(-1, 0, 0f, msg);
                } else {
                    listener.onCompileProgress(1f);
                    listener.onCompileDone();
                }
            });
        }
        return msg == null;
    }

    /**
     * Writes the reversed copy of {@code inPath} between startMs and endMs (-1: to the end) to
     * {@code outPath}: a stand-in media file gets its records in reverse order, clipped to the
     * range; other files are copied as they are (nothing here decodes them). 0 on success.
     */
    public int genReverseVideo(String inPath, String outPath, int startMs, int endMs) {
        if (inPath == null || outPath == null || !new File(inPath).isFile()) return -1;
        try {
            VEMediaFile.Info info = VEMediaFile.read(inPath);
            if (info == null) {
                VEMediaFile.writeBytes(outPath, VEMediaFile.readBytes(inPath));
                return 0;
            }
            long end = endMs < 0 ? info.durationMs : Math.min(endMs, info.durationMs);
            long start = Math.max(0, startMs);
            if (end < start) return -1;
            StringBuilder out = new StringBuilder();
            long pos = 0;
            List<String> clipped = new ArrayList<>();
            for (String line : info.lines) {
                String[] p = line.trim().split(" ");
                long d = Long.parseLong(p[1]);
                long keep = Math.min(pos + d, end) - Math.max(pos, start);
                if (keep > 0) clipped.add(VEMediaFile.line(keep, Float.parseFloat(p[2]),
                        Integer.parseInt(p[3]), Integer.parseInt(p[4])));
                pos += d;
            }
            Collections.reverse(clipped);
            for (String line : clipped) out.append(line);
            VEMediaFile.writeBytes(outPath, out.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Receives a decoded frame. */
    public interface VEFrameCallback {
        void onFrame(com.ss.android.ttve.model.VEFrame frame);
    }

    /**
     * Decodes the frame of the media file {@code resource} (its path) at {@code timestampUs}, at
     * width x height (its own size when 0), and hands it to the callback; 0 when one was delivered.
     */
    public int decodeVideoFrame(String resource, long timestampUs, int width, int height, VEFrameCallback callback) {
        if (destroyed || resource == null || callback == null) return -1;
        int[] delivered = {0};
        VEUtils.getVideoFrames2(resource, new int[]{(int) (timestampUs / 1000)}, width, height, false,
                (frame, w, h, t) -> {
                    int[] argb = new int[w * h];
                    android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(w, h,
                            android.graphics.Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(frame);
                    bitmap.getPixels(argb, 0, w, 0, 0, w, h);
                    delivered[0]++;
                    callback.onFrame(new com.ss.android.ttve.model.VEFrame(argb, w, h, 0, timestampUs));
                    return true;
                });
        return delivered[0] > 0 ? 0 : -1;
    }

    public synchronized void destroy() {
        destroyed = true;
        audioTracks.clear();
        filters.clear();
        videoPaths = null;
    }
}
