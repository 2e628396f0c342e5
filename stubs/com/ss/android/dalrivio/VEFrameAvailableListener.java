// Stand-in for the video SDK's frame callback: ARGB_8888 pixels, width, height and a per-call value
// (the frame's timestamp in ms).
package com.ss.android.dalrivio;

import java.nio.ByteBuffer;

public interface VEFrameAvailableListener {
    /** Return true to go on with the next frame. */
    boolean processFrame(ByteBuffer frame, int width, int height, int timestamp);
}
