// Stand-in for the video SDK's recorder display settings (fit mode and render size).
package com.ss.android.dalrivio;

public class VEDisplaySettings {
    public enum VEDisplayFitMode { SCALE_MODE_CENTER_INSIDE }

    private VESize renderSize;

    /** Null until a render size was set. */
    public VESize getRenderSize() {
        return renderSize;
    }

    public static class Builder {
        private final VEDisplaySettings settings = new VEDisplaySettings();

        public Builder() {
        }

        /** Starts from a copy of {@code from}. */
        public Builder(VEDisplaySettings from) {
            if (from != null) {
                settings.renderSize = from.renderSize;
            }
        }

        public Builder setFitMode(VEDisplayFitMode mode) {
            return this;
        }

        public Builder setRenderSize(VESize size) {
            settings.renderSize = size;
            return this;
        }

        public VEDisplaySettings build() {
            VEDisplaySettings out = new VEDisplaySettings();
            out.renderSize = settings.renderSize;
            return out;
        }
    }
}
