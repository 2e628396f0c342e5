// Stand-in for the video SDK's media utilities. No decoder engine is present: file facts come from
// Android's MediaMetadataRetriever / MediaExtractor where they answer, else from the stand-in media
// files the recorder and editor write (see VEMediaFile) or a WAV file's header; concatenation
// writes the inputs one after another; waveforms are computed from the file's bytes.
package com.ss.android.dalrivio;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class VEUtils {
    /** Facts about a video file; sizes in pixels, duration in ms. */
    public static class VEVideoFileInfo {
        public int duration;
        public int width;
        public int height;
        public int rotation;
        public int bitrate;
        public float fps;
    }

    /** One audio track of a file. */
    public static class VEAudioFileInfo {
        public int duration;
        public int sampleRate;
        public int channel;
    }

    /** Waveform points, each in 0..1. */
    public static class VEMusicWaveBean {
        public float[] waveBean;
    }

    private VEUtils() {
    }

    /** Writes the inputs one after another to {@code outPath}; 0 on success, -1 otherwise. */
    public static int concatVideo(String[] videoPaths, String outPath) {
        if (videoPaths == null || videoPaths.length == 0 || outPath == null) return -1;
        return VEMediaFile.concat(Arrays.asList(videoPaths), outPath) ? 0 : -1;
    }

    /** Null when the file does not exist or nothing can be read from it. */
    public static VEVideoFileInfo getVideoFileInfo(String path) {
        if (path == null || !new File(path).isFile()) return null;
        VEVideoFileInfo info = fromRetriever(path);
        if (info != null) return info;
        VEMediaFile.Info media = VEMediaFile.read(path);
        if (media == null) return null;
        info = new VEVideoFileInfo();
        info.duration = (int) media.durationMs;
        info.width = media.width;
        info.height = media.height;
        return info;
    }

    private static VEVideoFileInfo fromRetriever(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(path);
            String duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration == null) return null;
            VEVideoFileInfo info = new VEVideoFileInfo();
            info.duration = (int) Long.parseLong(duration);
            info.width = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            info.height = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            info.rotation = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            info.bitrate = parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            String fps = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
            info.fps = fps == null ? 0f : Float.parseFloat(fps);
            return info;
        } catch (RuntimeException e) {
            return null;
        } finally {
            try {
                mmr.release();
            } catch (Exception ignored) {
            }
        }
    }

    private static int parseInt(String s) {
        if (s == null) return 0;
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Frames at the given times (ms) in their own size; see {@link #getVideoFrames2}. */
    public static int getVideoFrames(String path, int[] timestamps, VEFrameAvailableListener listener) {
        return getVideoFrames2(path, timestamps, 0, 0, false, listener);
    }

    /**
     * Hands the frames at {@code timestamps} (ms) to the listener as ARGB_8888 pixels, scaled to
     * width x height when both are given. Frames come from MediaMetadataRetriever; a stand-in media
     * file has no pictures, so it gives a plain black frame of its recorded size; an NLE export's
     * timeline file gives the frame of its main-track clip under each time. Stops when the listener
     * returns false. 0 when every frame was delivered, -1 when none could be.
     */
    public static int getVideoFrames2(String path, int[] timestamps, int width, int height, boolean precise,
                                      VEFrameAvailableListener listener) {
        if (path == null || timestamps == null || listener == null || !new File(path).isFile()) return -1;
        JsonArray clips = timelineMainClips(path);
        if (clips != null) return timelineFrames(clips, timestamps, width, height, precise, listener);
        VEMediaFile.Info media = VEMediaFile.read(path);
        MediaMetadataRetriever mmr = media == null ? new MediaMetadataRetriever() : null;
        try {
            if (mmr != null) mmr.setDataSource(path);
            int delivered = 0;
            for (int t : timestamps) {
                Bitmap frame;
                if (mmr != null) {
                    frame = mmr.getFrameAtTime(t * 1000L, precise
                            ? MediaMetadataRetriever.OPTION_CLOSEST : MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                } else {
                    int w = width > 0 ? width : media.width;
                    int h = height > 0 ? height : media.height;
                    frame = w > 0 && h > 0 ? Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888) : null;
                    if (frame != null) frame.eraseColor(Color.BLACK);
                }
                if (frame == null) break;
                if (width > 0 && height > 0 && (frame.getWidth() != width || frame.getHeight() != height)) {
                    frame = Bitmap.createScaledBitmap(frame, width, height, true);
                }
                if (frame.getConfig() != Bitmap.Config.ARGB_8888) {
                    frame = frame.copy(Bitmap.Config.ARGB_8888, false);
                }
                ByteBuffer buffer = ByteBuffer.allocateDirect(frame.getByteCount());
                frame.copyPixelsToBuffer(buffer);
                buffer.position(0);
                delivered++;
                if (!listener.processFrame(buffer, frame.getWidth(), frame.getHeight(), t)) break;
            }
            if (delivered == 0) return -1;
            return delivered == timestamps.length ? 0 : 1;
        } catch (RuntimeException e) {
            return -1;
        } finally {
            if (mmr != null) {
                try {
                    mmr.release();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** The main track's clips (start, end in microseconds, file) of an NLE export's timeline file; null for other files. */
    private static JsonArray timelineMainClips(String path) {
        try (Reader in = new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8)) {
            JsonObject timeline = JsonParser.parseReader(in).getAsJsonObject();
            for (JsonElement track : timeline.getAsJsonArray("tracks")) {
                if (track.getAsJsonObject().get("main").getAsBoolean()) return track.getAsJsonObject().getAsJsonArray("slots");
            }
            return new JsonArray();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Each time's frame is the frame of the clip under it, at that time into the clip. */
    private static int timelineFrames(JsonArray clips, int[] timestamps, int width, int height, boolean precise,
                                      VEFrameAvailableListener listener) {
        int delivered = 0;
        for (int t : timestamps) {
            Boolean[] more = {null};
            for (JsonElement e : clips) {
                JsonObject clip = e.getAsJsonObject();
                long start = clip.get("start").getAsLong() / 1000;
                if (t < start || t >= clip.get("end").getAsLong() / 1000 || !clip.has("file")) continue;
                getVideoFrames2(clip.get("file").getAsString(), new int[]{(int) (t - start)}, width, height, precise,
                        (frame, w, h, at) -> more[0] = listener.processFrame(frame, w, h, t));
            }
            if (more[0] == null) break;
            delivered++;
            if (!more[0]) break;
        }
        if (delivered == 0) return -1;
        return delivered == timestamps.length ? 0 : 1;
    }

    /**
     * The file's audio tracks as MediaExtractor finds them; where it finds none, a WAV file's one
     * track as its header tells; else empty.
     */
    public static List<VEAudioFileInfo> getAudioFileInfoForAllTracks(String path) {
        List<VEAudioFileInfo> tracks = new ArrayList<>();
        if (path == null || !new File(path).isFile() || VEMediaFile.read(path) != null) return tracks;
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null || !mime.startsWith("audio/")) continue;
                VEAudioFileInfo info = new VEAudioFileInfo();
                if (format.containsKey(MediaFormat.KEY_DURATION)) {
                    info.duration = (int) (format.getLong(MediaFormat.KEY_DURATION) / 1000);
                }
                if (format.containsKey(MediaFormat.KEY_SAMPLE_RATE)) {
                    info.sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                }
                if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    info.channel = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                tracks.add(info);
            }
        } catch (IOException | RuntimeException e) {
            // the tracks found before the error stand
        } finally {
            extractor.release();
        }
        VEAudioFileInfo wav = tracks.isEmpty() ? readWav(path) : null;
        if (wav != null) tracks.add(wav);
        return tracks;
    }

    /** A RIFF/WAVE file's channels, rate and length (data size / byte rate); null when it is not one. */
    private static VEAudioFileInfo readWav(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] head = new byte[12];
            file.readFully(head);
            if (!"RIFF".equals(new String(head, 0, 4, StandardCharsets.US_ASCII))
                    || !"WAVE".equals(new String(head, 8, 4, StandardCharsets.US_ASCII))) return null;
            VEAudioFileInfo info = new VEAudioFileInfo();
            int byteRate = 0;
            byte[] chunk = new byte[16];
            while (file.getFilePointer() + 8 <= file.length()) {
                file.readFully(chunk, 0, 8);
                String id = new String(chunk, 0, 4, StandardCharsets.US_ASCII);
                long size = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN).getInt(4) & 0xffffffffL;
                long body = file.getFilePointer();
                if ("fmt ".equals(id) && size >= 16) {
                    file.readFully(chunk);
                    ByteBuffer fmt = ByteBuffer.wrap(chunk).order(ByteOrder.LITTLE_ENDIAN);
                    info.channel = fmt.getShort(2);
                    info.sampleRate = fmt.getInt(4);
                    byteRate = fmt.getInt(8);
                } else if ("data".equals(id) && byteRate > 0) {
                    info.duration = (int) (Math.min(size, file.length() - body) * 1000 / byteRate);
                    return info;
                }
                file.seek(body + size + (size & 1));
            }
            return null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * {@code pointCount} waveform points from the file's bytes, read as signed 8-bit samples split
     * into equal windows: with {@link com.ss.android.ttve.model.VEWaveformVisualizer#SampleMax} each
     * point is the window's peak, otherwise its mean, both as |sample| / 128. Null when the file
     * can't be read.
     */
    public static VEMusicWaveBean getMusicWaveData(String path, int flags, int pointCount) {
        if (path == null || !new File(path).isFile()) return null;
        byte[] data;
        try {
            data = VEMediaFile.readBytes(path);
        } catch (IOException e) {
            return null;
        }
        int count = Math.max(pointCount, 0);
        float[] wave = new float[count];
        boolean peak = (flags & com.ss.android.ttve.model.VEWaveformVisualizer.SampleMax) != 0;
        for (int i = 0; i < count && data.length > 0; i++) {
            int from = (int) ((long) data.length * i / count);
            int to = Math.max(from + 1, (int) ((long) data.length * (i + 1) / count));
            float max = 0f;
            float sum = 0f;
            for (int j = from; j < to && j < data.length; j++) {
                float v = Math.abs((float) data[j]) / 128f;
                max = Math.max(max, v);
                sum += v;
            }
            wave[i] = peak ? max : sum / (to - from);
        }
        VEMusicWaveBean bean = new VEMusicWaveBean();
        bean.waveBean = wave;
        return bean;
    }
}
