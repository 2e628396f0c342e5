// Stand-in for the video SDK's recorder preview settings: a plain value built by its Builder.
package com.ss.android.dalrivio;

public class VEPreviewSettings {
    /** What a recording holds: the rendered picture with effects, or the camera picture alone. */
    public enum VERecordContentType { FULL_CONTENT, ORIGIN_CONTENT }

    private VESize renderSize;
    private boolean blockRenderExit;
    private boolean checkStatusWhenStopPreview;
    private VERecordContentType recordContentType = VERecordContentType.FULL_CONTENT;
    private boolean threeBuffer;
    private boolean effectRT;
    private boolean followShotIndependentThread;

    public VESize getRenderSize() {
        return renderSize;
    }

    public boolean isBlockRenderExit() {
        return blockRenderExit;
    }

    public boolean isCheckStatusWhenStopPreview() {
        return checkStatusWhenStopPreview;
    }

    public VERecordContentType getRecordContentType() {
        return recordContentType;
    }

    public boolean is3buffer() {
        return threeBuffer;
    }

    public boolean isEffectRT() {
        return effectRT;
    }

    public boolean isFollowShotIndependentThread() {
        return followShotIndependentThread;
    }

    public static class Builder {
        private final VEPreviewSettings s = new VEPreviewSettings();

        public Builder setRenderSize(VESize size) {
            s.renderSize = size;
            return this;
        }

        public Builder blockRenderExit(boolean block) {
            s.blockRenderExit = block;
            return this;
        }

        public Builder enableCheckStatusWhenStopPreview(boolean enable) {
            s.checkStatusWhenStopPreview = enable;
            return this;
        }

        public Builder setRecordContentType(VERecordContentType type) {
            s.recordContentType = type;
            return this;
        }

        public Builder enable3buffer(boolean enable) {
            s.threeBuffer = enable;
            return this;
        }

        public Builder enableEffectRT(boolean enable) {
            s.effectRT = enable;
            return this;
        }

        public Builder enableFollowShotIndependentThread(boolean enable) {
            s.followShotIndependentThread = enable;
            return this;
        }

        public VEPreviewSettings build() {
            return s;
        }
    }
}
