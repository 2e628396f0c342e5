// Stand-in for the video SDK's video encode settings: a plain value built by its Builder.
package com.ss.android.dalrivio;

public class VEVideoEncodeSettings {
    private VESize videoRes = new VESize(720, 1280);
    private boolean supportHwEnc;
    private int fps = 30;
    private int gopSize;
    private int bps;

    public VESize getVideoRes() {
        return videoRes;
    }

    public boolean isSupportHwEnc() {
        return supportHwEnc;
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

    private VEVideoEncodeSettings copy() {
        VEVideoEncodeSettings s = new VEVideoEncodeSettings();
        s.videoRes = new VESize(videoRes.width, videoRes.height);
        s.supportHwEnc = supportHwEnc;
        s.fps = fps;
        s.gopSize = gopSize;
        s.bps = bps;
        return s;
    }

    public static class Builder {
        private final VEVideoEncodeSettings s;

        public Builder(int usage) {
            s = new VEVideoEncodeSettings();
        }

        /** Starts from a copy of {@code from}, with the given usage. */
        public Builder(int usage, VEVideoEncodeSettings from) {
            s = from != null ? from.copy() : new VEVideoEncodeSettings();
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
            return this;
        }

        public Builder setSWCRF(int crf) {
            return this;
        }

        public Builder setEnableRemuxVideo(boolean enable) {
            return this;
        }

        public VEVideoEncodeSettings build() {
            return s.copy();
        }
    }
}
