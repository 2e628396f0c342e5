// Stand-in for the video SDK's recorder pre-play (play the recorder's tracks in preview) parameters.
package com.ss.android.dalrivio.model;

public class VEPrePlayParams {
    /** Start position in ms; -1 plays on from the current position. */
    public final int startTime;
    public final boolean loop;
    public final int mode;

    public VEPrePlayParams(int startTime, boolean loop, int mode) {
        this.startTime = startTime;
        this.loop = loop;
        this.mode = mode;
    }
}
