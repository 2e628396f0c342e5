// Stand-in for the NLE engine's media session
// (com.bytedance.ies.nle.mediapublic.nlesession.NLEMediaSessionPublic) with its player, exporter,
// media settings, media runtime and sticker APIs. Nothing is decoded or rendered: the session keeps a
// copy of the model it is given; the player keeps position, duration (the model's timeline end),
// state and loop and calls its listeners; the exporter writes a real output file (a copy of the media
// when the model is one main-track video, else a small JSON file recording the timeline) on a worker
// thread, reporting progress and completion; frames are plain opaque-black RGBA images of the size
// asked for.
package com.bytedance.ies.nle.mediapublic.nlesession;

import android.graphics.RectF;
import android.view.SurfaceView;

import com.bytedance.ies.nle.editor_jni.INLEGetImagesListener;
import com.bytedance.ies.nle.editor_jni.INLEListenerCommon;
import com.bytedance.ies.nle.editor_jni.INLEListenerCompile;
import com.bytedance.ies.nle.editor_jni.INLEListenerFirstFrame;
import com.bytedance.ies.nle.editor_jni.INLEListenerSeek;
import com.bytedance.ies.nle.editor_jni.INLEListenerVideoOutput;
import com.bytedance.ies.nle.editor_jni.NLEEditor;
import com.bytedance.ies.nle.editor_jni.NLEEditorListener;
import com.bytedance.ies.nle.editor_jni.NLEModel;
import com.bytedance.ies.nle.editor_jni.NLEPlayerState;
import com.bytedance.ies.nle.editor_jni.NLEResourceAV;
import com.bytedance.ies.nle.editor_jni.NLESeekFlag;
import com.bytedance.ies.nle.editor_jni.NLESegmentTextTemplate;
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo;
import com.bytedance.ies.nle.editor_jni.NLETextTemplateClip;
import com.bytedance.ies.nle.editor_jni.NLETrack;
import com.bytedance.ies.nle.editor_jni.NLETrackSlot;
import com.bytedance.ies.nle.editor_jni.NLEVideoEncodeSettings;
import com.bytedance.ies.nle.editor_jni.NLE_GET_FRAME_FLAGS;
import com.bytedance.ies.nle.editor_jni.PairIntInt;
import com.bytedance.ies.nle.editor_jni.VecLongLong;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NLEMediaSessionPublic {
    /** Info codes sent to the player's info listeners. */
    public static final int INFO_EOF = 4098;
    public static final int INFO_PROCESSOR_PREPARED = 4116;
    public static final int INFO_SEEK_FLUSH_DONE = 4146;
    /** Error code reported to the compile listener when an export is cancelled or fails. */
    public static final int COMPILE_CANCELLED = -1;
    public static final int COMPILE_FAILED = -2;

    private final String workSpace;
    private SurfaceView surface;
    private volatile NLEModel dataSource = new NLEModel();
    private final Player player = new Player();
    private final MediaSetting mediaSetting = new MediaSetting();
    private final Exporter exporter = new Exporter();
    private final MediaRuntime mediaRuntime = new MediaRuntime();
    private final Sticker sticker = new Sticker();

    private NLEMediaSessionPublic(String workSpace, SurfaceView surface, NLEEditor editor) {
        this.workSpace = workSpace;
        this.surface = surface;
        if (editor != null) {
            // a session made for an editor follows its commits, ahead of the editor's listeners
            editor.addSessionConsumer(new NLEEditorListener() {
                @Override public void onChanged() { setDataSource(editor.getModel()); }
            });
            setDataSource(editor.getModel());
        }
    }

    public static NLEMediaSessionPublic create(String workSpace, SurfaceView surface) {
        return new NLEMediaSessionPublic(workSpace, surface, null);
    }

    public static NLEMediaSessionPublic create(String workSpace, SurfaceView surface, NLEEditor editor) {
        return new NLEMediaSessionPublic(workSpace, surface, editor);
    }

    /** The session works on a copy: later edits reach it through the next setDataSource. */
    public int setDataSource(NLEModel model) {
        if (model == null) return -1;
        dataSource = NLEModel.dynamicCast(model.deepClone());
        player.clamp();
        return 0;
    }

    public Player getPlayerApi() { return player; }
    public MediaSetting getMediaSettingApi() { return mediaSetting; }
    public Exporter getExporterApi() { return exporter; }
    public MediaRuntime getMediaRuntimeApi() { return mediaRuntime; }
    public Sticker getStickerApi() { return sticker; }

    private NLETrackSlot findSlot(String uuid) {
        for (NLETrack t : dataSource.getTracks()) for (NLETrackSlot s : t.getSlots()) if (s.getUUID().equals(uuid)) return s;
        return null;
    }

    /** Player: position in microseconds advances with the wall clock while started. */
    public class Player {
        private final List<INLEListenerCommon> infoListeners = new CopyOnWriteArrayList<>();
        private INLEListenerCommon errorListener;
        private INLEListenerVideoOutput videoOutputListener;
        private INLEListenerFirstFrame firstFrameListener;
        private NLEPlayerState state = NLEPlayerState.IDLE;
        private long position;
        private long startedAt;
        private boolean destroyed;

        public void addOnInfoListener(INLEListenerCommon l) { infoListeners.add(l); }
        public void setOnErrorListener(INLEListenerCommon l) { errorListener = l; }
        public void setVideoOutputListener(INLEListenerVideoOutput l) { videoOutputListener = l; }
        public void setFirstFrameListener(INLEListenerFirstFrame l) { firstFrameListener = l; }

        /** Timeline end of the model in microseconds. */
        public long getDuration() { return dataSource.getMaxTargetEnd(); }

        public synchronized NLEPlayerState state() { advance(); return state; }

        public synchronized long getCurrentPosition() { advance(); return position; }

        public synchronized int prepare() {
            if (destroyed) return error(-1, "player destroyed");
            if (state == NLEPlayerState.IDLE || state == NLEPlayerState.STOPPED) state = NLEPlayerState.PAUSED;
            clamp();
            info(INFO_PROCESSOR_PREPARED);
            if (firstFrameListener != null) firstFrameListener.onRendered();
            output();
            return 0;
        }

        public synchronized int play() {
            if (destroyed) return error(-1, "player destroyed");
            advance();
            if (position >= getDuration()) position = 0;
            state = NLEPlayerState.STARTED;
            startedAt = now();
            return 0;
        }

        public synchronized int pause() {
            advance();
            if (state == NLEPlayerState.STARTED) state = NLEPlayerState.PAUSED;
            return 0;
        }

        /** Moves the position (clamped to the timeline); a playing player keeps playing from there. */
        public synchronized int seekTime(long micros, NLESeekFlag flag) {
            if (destroyed) return error(-1, "player destroyed");
            if (micros < 0) return error(-2, "seek before start: " + micros);
            position = Math.min(micros, getDuration());
            startedAt = now();
            if (flag == NLESeekFlag.EDITOR_SEEK_FLAG_LastSeek) info(INFO_SEEK_FLUSH_DONE);
            output();
            return 0;
        }

        /** Seeks, then hands the result to {@code done}. */
        public int seekTime(long micros, NLESeekFlag flag, INLEListenerSeek done) {
            int ret = seekTime(micros, flag);
            if (done != null) done.onSeekDone(ret);
            return ret;
        }

        public synchronized void destroy() {
            destroyed = true;
            state = NLEPlayerState.IDLE;
            infoListeners.clear();
            errorListener = null;
            videoOutputListener = null;
            firstFrameListener = null;
        }

        synchronized void clamp() { position = Math.max(0, Math.min(position, getDuration())); }

        private void advance() {
            if (state != NLEPlayerState.STARTED) return;
            long t = now();
            long next = position + (t - startedAt);
            startedAt = t;
            long duration = getDuration();
            if (next < duration) {
                position = next;
            } else if (mediaSetting.loop && duration > 0) {
                position = next % duration;
            } else {
                position = duration;
                state = NLEPlayerState.PAUSED;
                info(INFO_EOF);
            }
            output();
        }

        private long now() { return System.nanoTime() / 1000; }

        private void info(int what) { for (INLEListenerCommon l : infoListeners) l.onCallback(what, 0, 0f, ""); }

        private int error(int code, String msg) {
            if (errorListener != null) errorListener.onCallback(code, 0, 0f, msg);
            return code;
        }

        private void output() { if (videoOutputListener != null) videoOutputListener.onRefresh(0, position); }
    }

    /** Playback settings. */
    public class MediaSetting {
        private volatile boolean loop;
        private int previewFps = 30;

        public void setLoopPlay(boolean loop) { this.loop = loop; }
        public void setPreviewFps(int fps) { previewFps = fps; }
    }

    /** Export of the model to a file on a worker thread; one export at a time. */
    public class Exporter {
        private Thread worker;
        private volatile boolean cancelled;

        public synchronized boolean compile(String outPath, NLEVideoEncodeSettings settings, INLEListenerCompile listener) {
            if (worker != null && worker.isAlive()) {
                listener.onCompileError(COMPILE_FAILED, 0, 0f, "an export is already running");
                return false;
            }
            final NLEModel model = dataSource;
            cancelled = false;
            worker = new Thread(() -> export(model, outPath, listener), "nle-export");
            worker.start();
            return true;
        }

        /** Stops a running export; its listener gets onCompileError(COMPILE_CANCELLED). */
        public void cancelCompile() { cancelled = true; }

        private void export(NLEModel model, String outPath, INLEListenerCompile listener) {
            File out = new File(outPath);
            try {
                if (out.getParentFile() != null) out.getParentFile().mkdirs();
                File source = singleMainVideo(model);
                byte[] timeline = source == null ? timeline(model).getBytes(StandardCharsets.UTF_8) : null;
                long total = source != null ? source.length() : timeline.length;
                try (InputStream in = source != null ? new FileInputStream(source) : new java.io.ByteArrayInputStream(timeline);
                     OutputStream os = new FileOutputStream(out)) {
                    byte[] buf = new byte[64 * 1024];
                    long done = 0;
                    int n;
                    while ((n = in.read(buf)) > 0) {
                        if (cancelled) break;
                        os.write(buf, 0, n);
                        done += n;
                        listener.onCompileProgress(total == 0 ? 1f : (float) done / total);
                    }
                }
                if (cancelled) {
                    out.delete();
                    listener.onCompileError(COMPILE_CANCELLED, 0, 0f, "compile cancelled");
                    return;
                }
                listener.onCompileProgress(1f);
                listener.onCompileDone();
            } catch (IOException | RuntimeException e) {
                out.delete();
                listener.onCompileError(COMPILE_FAILED, 0, 0f, String.valueOf(e.getMessage()));
            }
        }

        /** The file of the model's only clip when the model is a single main-track video, else null. */
        private File singleMainVideo(NLEModel model) {
            NLETrackSlot only = null;
            for (NLETrack t : model.getTracks()) {
                for (NLETrackSlot s : t.getSlots()) {
                    if (only != null || !t.getMainTrack()) return null;
                    only = s;
                }
            }
            NLESegmentVideo video = only == null ? null : NLESegmentVideo.dynamicCast(only.getMainSegment());
            NLEResourceAV av = video == null ? null : video.getAVFile();
            if (av == null || av.getResourceFile() == null) return null;
            File f = new File(av.getResourceFile());
            return f.isFile() ? f : null;
        }

        private String timeline(NLEModel model) {
            JsonObject o = new JsonObject();
            o.addProperty("canvasRatio", model.getCanvasRatio());
            o.addProperty("duration", model.getMaxTargetEnd());
            JsonArray tracks = new JsonArray();
            for (NLETrack t : model.getSortedTracks()) {
                JsonObject jt = new JsonObject();
                jt.addProperty("type", t.getTrackType().toString());
                jt.addProperty("layer", t.getLayer());
                jt.addProperty("main", t.getMainTrack());
                JsonArray slots = new JsonArray();
                for (NLETrackSlot s : t.getSortedSlots()) {
                    JsonObject js = new JsonObject();
                    js.addProperty("start", s.getStartTime());
                    js.addProperty("end", s.getEndTime());
                    if (s.getMainSegment() != null && s.getMainSegment().getResource() != null)
                        js.addProperty("file", s.getMainSegment().getResource().getResourceFile());
                    slots.add(js);
                }
                jt.add("slots", slots);
                tracks.add(jt);
            }
            o.add("tracks", tracks);
            return o.toString();
        }
    }

    /** Frames, canvas size and layout answers computed from the model. */
    public class MediaRuntime {
        private volatile boolean cancelFrames;
        private int backgroundColor;

        /**
         * Canvas size: the canvas ratio fitted inside the first main-track clip's picture, or 720
         * wide when no clip has a size.
         */
        public PairIntInt getVideoResolution() {
            NLEModel model = dataSource;
            float ratio = model.getCanvasRatio() > 0 ? model.getCanvasRatio() : 9f / 16f;
            NLETrack main = model.getMainTrack();
            NLETrackSlot first = main == null ? null : main.getSlotByIndex(0);
            NLESegmentVideo video = first == null ? null : NLESegmentVideo.dynamicCast(first.getMainSegment());
            NLEResourceAV av = video == null ? null : video.getAVFile();
            if (av == null || av.getWidth() <= 0 || av.getHeight() <= 0) return new PairIntInt(720, Math.round(720 / ratio));
            int w = (int) av.getWidth(), h = (int) av.getHeight();
            if ((float) w / h > ratio) return new PairIntInt(Math.round(h * ratio), h);
            return new PairIntInt(w, Math.round(w / ratio));
        }

        /** One RGBA frame of width x height per timestamp, until the listener returns non-zero. */
        public int getImages(VecLongLong timestamps, int width, int height, NLE_GET_FRAME_FLAGS flags, INLEGetImagesListener listener) {
            cancelFrames = false;
            if (width <= 0 || height <= 0) return -1;
            byte[] frame = new byte[width * height * 4];
            for (int i = 3; i < frame.length; i += 4) frame[i] = (byte) 0xff;
            for (Long t : timestamps) {
                if (cancelFrames) break;
                if (listener.onGetImage(Arrays.copyOf(frame, frame.length), frame.length, width, height, t / 1000f) != 0) break;
            }
            return 0;
        }

        public void cancelGetVideoFrames() { cancelFrames = true; }

        public void setBackgroundColor(int color) { backgroundColor = color; }

        /**
         * The slot's keyframe {@code index} as JSON: its position and its box (before rotation) in
         * -1..1 canvas units, the box being the slot's scale around the position. Null without it.
         */
        public String getKeyFrameParam(String slotId, int index) {
            NLETrackSlot slot = findSlot(slotId);
            if (slot == null || index < 0 || index >= slot.getKeyframes().size()) return null;
            NLETrackSlot k = slot.getKeyframes().get(index);
            JsonObject o = new JsonObject();
            o.add("position", value(k.getTransformX(), k.getTransformY()));
            float h = k.getScale() / 2f;
            o.add("boundingBoxWithoutRotate", value(k.getTransformX() - h, k.getTransformY() - h, k.getTransformX() + h, k.getTransformY() + h));
            o.add("rotation", value(k.getRotation()));
            return o.toString();
        }

        private JsonObject value(float... v) {
            JsonArray a = new JsonArray();
            for (float x : v) a.add(x);
            JsonObject o = new JsonObject();
            o.add("value", a);
            return o;
        }
    }

    /** Sticker layout answers: boxes from the slot's scale, in -1..1 canvas units with y up. */
    public class Sticker {
        /** The sticker's box around its own centre (the caller adds the slot's translation). */
        public RectF getInfoStickerBoundingBox(String slotId, boolean withRotate) {
            NLETrackSlot slot = findSlot(slotId);
            float h = slot == null ? 0f : slot.getScale() / 2f;
            return new RectF(-h, h, h, -h);
        }

        /**
         * A text template's layout as JSON: position, rotation, scale, its box and one box per text,
         * the texts stacked top to bottom inside the template's box. Null for other slots.
         */
        public String getInfoStickerTemplateParams(String slotId) {
            NLETrackSlot slot = findSlot(slotId);
            NLESegmentTextTemplate template = slot == null ? null : NLESegmentTextTemplate.dynamicCast(slot.getMainSegment());
            if (template == null) return null;
            float x = slot.getTransformX(), y = slot.getTransformY(), h = slot.getScale() / 2f;
            JsonObject o = new JsonObject();
            o.add("position", array(x, y));
            o.addProperty("rotation", slot.getRotation());
            o.add("scale", array(slot.getScale(), slot.getScale()));
            o.add("bounding_box", array(x - h, y - h, x + h, y + h));
            JsonArray texts = new JsonArray();
            List<NLETextTemplateClip> clips = template.getTextClips();
            float step = clips.isEmpty() ? 0f : 2 * h / clips.size();
            for (int i = 0; i < clips.size(); i++) {
                JsonObject t = new JsonObject();
                t.addProperty("index", clips.get(i).getIndex());
                t.addProperty("value", clips.get(i).getContent());
                float top = y + h - i * step;
                t.add("bounding_box", array(x - h, top - step, x + h, top));
                texts.add(t);
            }
            o.add("text_list", texts);
            return o.toString();
        }

        private JsonArray array(float... v) {
            JsonArray a = new JsonArray();
            for (float x : v) a.add(x);
            return a;
        }
    }
}
