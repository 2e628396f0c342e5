// Stand-in for the video SDK's clip timeline parameters (trim in ms, speed, curve speed points).
package com.ss.android.dalrivio.clipparam;

public class VEClipTimelineParam {
    public int trimIn;
    public int trimOut;
    public float speed = 1.0f;
    public float[] curveSpeedPointX;
    public float[] curveSpeedPointY;
}
