// Stand-in for the video SDK's frame-grab settings: mode, effect, fit, target size, rotation and the
// callback that gets the ARGB pixels.
package com.ss.android.dalrivio;

/**
 * Builds frame-grab settings, but unlike the SDK's builder, this stub keeps only the target
 * resolution and callback; it drops frame type, effect type, fit mode and rotation.
 */
public class VEGetFrameSettings {
    public enum VEGetFrameType { HD_GET_FRAME_MODE, RENDER_PICTURE_MODE }

    public enum VEGetFrameEffectType { SOME_EFFECT }

    public enum VEGetFrameFitMode { CENTER_CROP }

    public interface IGetFrameCallback {
        void onResult(int[] data, int width, int height);
    }

    private VESize targetResolution;
    private IGetFrameCallback getFrameCallback;

    public VESize getTargetResolution() {
        return targetResolution;
    }

    public IGetFrameCallback getGetFrameCallback() {
        return getFrameCallback;
    }

    public static class Builder {
        private final VEGetFrameSettings s = new VEGetFrameSettings();

        public Builder setGetFrameType(VEGetFrameType type) {
            return this;
        }

        public Builder setEffectType(VEGetFrameEffectType type) {
            return this;
        }

        public Builder setFitMode(VEGetFrameFitMode mode) {
            return this;
        }

        public Builder setTargetResolution(VESize size) {
            s.targetResolution = size;
            return this;
        }

        public Builder setRotation(int rotation) {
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
