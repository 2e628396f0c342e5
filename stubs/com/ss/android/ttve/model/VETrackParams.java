// Stand-in for the video SDK's track parameters: built by its Builder; no engine reads them.
package com.ss.android.ttve.model;

public class VETrackParams {
    public enum TrackPriority { HOST, External }

    /**
     * Every call here ignores its argument, so build() returns an empty VETrackParams, whereas the
     * SDK's builder keeps the values given.
     */
    public static class Builder {
        private final VETrackParams p = new VETrackParams();

        public Builder addPath(String path) {
            return this;
        }

        public Builder addTrimIn(int trimIn) {
            return this;
        }

        public Builder addTrimOut(int trimOut) {
            return this;
        }

        public Builder addSeqIn(int seqIn) {
            return this;
        }

        public Builder addSeqOut(int seqOut) {
            return this;
        }

        public Builder addSpeed(double speed) {
            return this;
        }

        public Builder setLayer(int layer) {
            return this;
        }

        public Builder setTrackPriority(TrackPriority priority) {
            return this;
        }

        public Builder setExtFlag(int flag) {
            return this;
        }

        public VETrackParams build() {
            return p;
        }
    }
}
