// Stand-in for the video SDK recorder's track-filter interface (VERecorder.getEffect()): keeps the
// filters added to tracks with their times, by filter index (from 1).
package com.ss.android.dalrivio;

import com.ss.android.dalrivio.filterparam.VEBaseFilterParam;

import java.util.Map;
import java.util.TreeMap;

public class VEEffect {
    /** One filter on a track; times in ms. */
    public static class TrackFilter {
        public final int trackType;
        public final int trackIndex;
        public VEBaseFilterParam param;
        public int start;
        public int end;

        TrackFilter(int trackType, int trackIndex, VEBaseFilterParam param, int start, int end) {
            this.trackType = trackType;
            this.trackIndex = trackIndex;
            this.param = param;
            this.start = start;
            this.end = end;
        }
    }

    private final Map<Integer, TrackFilter> filters = new TreeMap<>();
    private int nextIndex = 1;

    /** The new filter's index, or -1 without a param. */
    public synchronized int addTrackFilter(int trackType, int trackIndex, VEBaseFilterParam param, int start, int end) {
        if (param == null) return -1;
        int index = nextIndex++;
        filters.put(index, new TrackFilter(trackType, trackIndex, param, start, end));
        return index;
    }

    public synchronized int updateTrackFilterParam(int index, VEBaseFilterParam param) {
        TrackFilter filter = filters.get(index);
        if (filter == null || param == null) return -1;
        filter.param = param;
        return 0;
    }

    public synchronized int updateTrackFilterTime(int index, int start, int end) {
        TrackFilter filter = filters.get(index);
        if (filter == null) return -1;
        filter.start = start;
        filter.end = end;
        return 0;
    }

    public synchronized int removeTrackFilter(int index) {
        return filters.remove(index) != null ? 0 : -1;
    }

    /** The filter at {@code index}, or null. */
    public synchronized TrackFilter getTrackFilter(int index) {
        return filters.get(index);
    }

    public synchronized Map<Integer, TrackFilter> getTrackFilters() {
        return new TreeMap<>(filters);
    }
}
