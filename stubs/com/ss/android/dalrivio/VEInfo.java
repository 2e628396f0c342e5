// Stand-in for the video SDK's info codes sent through VECommonCallback.
package com.ss.android.dalrivio;

public final class VEInfo {
    /** Sent while recording; ext holds the recorded time in ms (endFrameTime). */
    public static final int TE_RECORD_INFO_RECORDING_CLIP_TIMESTAMP = 1060;

    private VEInfo() {
    }
}
