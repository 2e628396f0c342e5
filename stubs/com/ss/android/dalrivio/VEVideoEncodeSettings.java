// Stand-in for the video SDK's video encode settings: a plain value built by its Builder.
package com.ss.android.dalrivio;

public class VEVideoEncodeSettings {
    private int usage;
    private VESize videoRes = new VESize(720, 1280);
    private boolean supportHwEnc;
    private boolean recordingMp4;
    private int fps = 30;
    private int gopSize;
    private int bps;
    private int resizeMode;
    private int swCRF;
    private boolean enableRemuxVideo;

    /** 1 recording, 2 compiling (as the callers pass it). */
    public int getUsage() {
        return usage;
    }

    public VESize getVideoRes() {
        return videoRes;
    }

    public boolean isSupportHwEnc() {
        return supportHwEnc;
    }

    public boolean isRecordingMp4() {
        return recordingMp4;
    }

    public int getFps() {
        return fps;
    }

    public int getGopSize() {
        return gopSize;
    }

    public int getBps() {
        return bps;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public int getSWCRF() {
        return swCRF;
    }

    public boolean isEnableRemuxVideo() {
        return enableRemuxVideo;
    }

    private VEVideoEncodeSettings copy() {
        VEVideoEncodeSettings s = new VEVideoEncodeSettings();
        s.usage = usage;
        s.videoRes = new VESize(videoRes.width, videoRes.height);
        s.supportHwEnc = supportHwEnc;
        s.recordingMp4 = recordingMp4;
        s.fps = fps;
        s.gopSize = gopSize;
        s.bps = bps;
        s.resizeMode = resizeMode;
        s.swCRF = swCRF;
        s.enableRemuxVideo = enableRemuxVideo;
        return s;
    }

    public static class Builder {
        private final VEVideoEncodeSettings s;

        public Builder(int usage) {
            s = new VEVideoEncodeSettings();
            s.usage = usage;
        }

        /** Starts from a copy of {@code from}, with the given usage. */
        public Builder(int usage, VEVideoEncodeSettings from) {
            s = from != null ? from.copy() : new VEVideoEncodeSettings();
            s.usage = usage;
        }

        public Builder setVideoRes(int width, int height) {
            s.videoRes = new VESize(width, height);
            return this;
        }

        public Builder setSupportHwEnc(boolean support) {
            s.supportHwEnc = support;
            return this;
        }

        public Builder setHwEnc(boolean hw) {
            s.supportHwEnc = hw;
            return this;
        }

        public Builder enableRecordingMp4(boolean enable) {
            s.recordingMp4 = enable;
            return this;
        }

        public Builder setFps(int fps) {
            s.fps = fps;
            return this;
        }

        public Builder setGopSize(int gopSize) {
            s.gopSize = gopSize;
            return this;
        }

        public Builder setBps(int bps) {
            s.bps = bps;
            return this;
        }

        public Builder setResizeMode(int mode) {
            s.resizeMode = mode;
            return this;
        }

        public Builder setSWCRF(int crf) {
            s.swCRF = crf;
            return this;
        }

        public Builder setEnableRemuxVideo(boolean enable) {
            s.enableRemuxVideo = enable;
            return this;
        }

        public VEVideoEncodeSettings build() {
            return s.copy();
        }
    }
}
