// Stand-in for the video SDK recorder's track-filter interface (VERecorder.getEffect()): keeps the
// indices (from 1) of the filters added to tracks.
package com.ss.android.dalrivio;

import com.ss.android.dalrivio.filterparam.VEBaseFilterParam;

import java.util.HashSet;
import java.util.Set;

public class VEEffect {
    private final Set<Integer> filters = new HashSet<>();
    private int nextIndex = 1;

    /** The new filter's index, or -1 without a param. */
    public synchronized int addTrackFilter(int trackType, int trackIndex, VEBaseFilterParam param, int start, int end) {
        if (param == null) return -1;
        int index = nextIndex++;
        filters.add(index);
        return index;
    }

    public synchronized int updateTrackFilterParam(int index, VEBaseFilterParam param) {
        if (!filters.contains(index) || param == null) return -1;
        return 0;
    }

    public synchronized int updateTrackFilterTime(int index, int start, int end) {
        if (!filters.contains(index)) return -1;
        return 0;
    }

    public synchronized int removeTrackFilter(int index) {
        return filters.remove(index) ? 0 : -1;
    }


}
