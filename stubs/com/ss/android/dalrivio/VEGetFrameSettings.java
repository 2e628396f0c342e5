// Stand-in for the video SDK's frame-grab settings: mode, effect, fit, target size, rotation and the
// callback that gets the ARGB pixels.
package com.ss.android.dalrivio;

public class VEGetFrameSettings {
    public enum VEGetFrameType { HD_GET_FRAME_MODE, RENDER_PICTURE_MODE }

    public enum VEGetFrameEffectType { SOME_EFFECT }

    public enum VEGetFrameFitMode { CENTER_CROP }

    public interface IGetFrameCallback {
        void onResult(int[] data, int width, int height);
    }

    private VEGetFrameType getFrameType = VEGetFrameType.HD_GET_FRAME_MODE;
    private VEGetFrameEffectType effectType = VEGetFrameEffectType.SOME_EFFECT;
    private VEGetFrameFitMode fitMode = VEGetFrameFitMode.CENTER_CROP;
    private VESize targetResolution;
    private int rotation;
    private IGetFrameCallback getFrameCallback;

    public VEGetFrameType getGetFrameType() {
        return getFrameType;
    }

    public VEGetFrameEffectType getEffectType() {
        return effectType;
    }

    public VEGetFrameFitMode getFitMode() {
        return fitMode;
    }

    public VESize getTargetResolution() {
        return targetResolution;
    }

    public int getRotation() {
        return rotation;
    }

    public IGetFrameCallback getGetFrameCallback() {
        return getFrameCallback;
    }

    public static class Builder {
        private final VEGetFrameSettings s = new VEGetFrameSettings();

        public Builder setGetFrameType(VEGetFrameType type) {
            s.getFrameType = type;
            return this;
        }

        public Builder setEffectType(VEGetFrameEffectType type) {
            s.effectType = type;
            return this;
        }

        public Builder setFitMode(VEGetFrameFitMode mode) {
            s.fitMode = mode;
            return this;
        }

        public Builder setTargetResolution(VESize size) {
            s.targetResolution = size;
            return this;
        }

        public Builder setRotation(int rotation) {
            s.rotation = rotation;
            return this;
        }

        public Builder setGetFrameCallback(IGetFrameCallback callback) {
            s.getFrameCallback = callback;
            return this;
        }

        public VEGetFrameSettings build() {
            return s;
        }
    }
}
