// Stand-in for the video SDK's waveform options: flags for VEUtils.getMusicWaveData.
package com.ss.android.ttve.model;

public final class VEWaveformVisualizer {
    /** Mix channels by their mean (otherwise the first channel is used). */
    public static final int MultiChannelMean = 0x1;
    /** Each point is the peak of its window (otherwise the mean of absolute values). */
    public static final int SampleMax = 0x10;

    private VEWaveformVisualizer() {
    }
}
