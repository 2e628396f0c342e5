// Stand-in for the video SDK's track parameters: per clip a path, trim in/out and sequence in/out
// (ms) and a speed, plus the track's layer, priority and extra flags.
package com.ss.android.ttve.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VETrackParams {
    public enum TrackPriority { HOST, External }

    private final List<String> paths = new ArrayList<>();
    private final List<Integer> trimIns = new ArrayList<>();
    private final List<Integer> trimOuts = new ArrayList<>();
    private final List<Integer> seqIns = new ArrayList<>();
    private final List<Integer> seqOuts = new ArrayList<>();
    private final List<Double> speeds = new ArrayList<>();
    private int layer;
    private TrackPriority trackPriority = TrackPriority.External;
    private int extFlag;

    public List<String> getPaths() {
        return Collections.unmodifiableList(paths);
    }

    public List<Integer> getTrimIns() {
        return Collections.unmodifiableList(trimIns);
    }

    public List<Integer> getTrimOuts() {
        return Collections.unmodifiableList(trimOuts);
    }

    public List<Integer> getSeqIns() {
        return Collections.unmodifiableList(seqIns);
    }

    public List<Integer> getSeqOuts() {
        return Collections.unmodifiableList(seqOuts);
    }

    public List<Double> getSpeeds() {
        return Collections.unmodifiableList(speeds);
    }

    public int getLayer() {
        return layer;
    }

    public TrackPriority getTrackPriority() {
        return trackPriority;
    }

    public int getExtFlag() {
        return extFlag;
    }

    public static class Builder {
        private final VETrackParams p = new VETrackParams();

        public Builder addPath(String path) {
            p.paths.add(path);
            return this;
        }

        public Builder addTrimIn(int trimIn) {
            p.trimIns.add(trimIn);
            return this;
        }

        public Builder addTrimOut(int trimOut) {
            p.trimOuts.add(trimOut);
            return this;
        }

        public Builder addSeqIn(int seqIn) {
            p.seqIns.add(seqIn);
            return this;
        }

        public Builder addSeqOut(int seqOut) {
            p.seqOuts.add(seqOut);
            return this;
        }

        public Builder addSpeed(double speed) {
            p.speeds.add(speed);
            return this;
        }

        public Builder setLayer(int layer) {
            p.layer = layer;
            return this;
        }

        public Builder setTrackPriority(TrackPriority priority) {
            p.trackPriority = priority;
            return this;
        }

        public Builder setExtFlag(int flag) {
            p.extFlag = flag;
            return this;
        }

        public VETrackParams build() {
            return p;
        }
    }
}
