// Stand-in for the video SDK's recorder preview settings: a plain value built by its Builder.
package com.ss.android.dalrivio;

public class VEPreviewSettings {
    /** What a recording holds: the rendered picture with effects, or the camera picture alone. */
    public enum VERecordContentType { FULL_CONTENT, ORIGIN_CONTENT }

    private VESize renderSize;
    private boolean threeBuffer;

    public VESize getRenderSize() {
        return renderSize;
    }

    public boolean is3buffer() {
        return threeBuffer;
    }

    public static class Builder {
        private final VEPreviewSettings s = new VEPreviewSettings();

        public Builder setRenderSize(VESize size) {
            s.renderSize = size;
            return this;
        }

        public Builder blockRenderExit(boolean block) {
            return this;
        }

        public Builder enableCheckStatusWhenStopPreview(boolean enable) {
            return this;
        }

        public Builder setRecordContentType(VERecordContentType type) {
            return this;
        }

        public Builder enable3buffer(boolean enable) {
            s.threeBuffer = enable;
            return this;
        }

        public Builder enableEffectRT(boolean enable) {
            return this;
        }

        public Builder enableFollowShotIndependentThread(boolean enable) {
            return this;
        }

        public VEPreviewSettings build() {
            return s;
        }
    }
}
