// Stand-in for the video SDK's transform filter parameters (position, scale, rotation, blend,
// animation).
package com.ss.android.dalrivio.filterparam;

public class VEVideoTransformFilterParam extends VEBaseFilterParam {
    public enum paramType { UPDATE_VIDEO_ANIMATION_AND_ANIMATION }

    public float alpha = 1.0f;
    public float scaleFactor = 1.0f;
    public float degree;
    public float transX;
    public float transY;
    public int mirror;
    public String blendModePath;
    public String animPath;
    public int animStartTime;
    public int animEndTime;
    /** A {@link paramType} ordinal. */
    public int transformType;
}
