// Stand-in for the video SDK's canvas (background) filter parameters.
package com.ss.android.dalrivio.filterparam;

public class VECanvasFilterParam extends VEBaseFilterParam {
    public enum SourceType { COLOR, GRADIENT_COLOR, IMAGE, VIDEOFRAME }

    public int width;
    public int height;
    /** A {@link SourceType} ordinal. */
    public int sourceType;
    public int color;
    public int gradientTopColor;
    public int gradientBottomColor;
    public String imagePath;
    public int radius;
}
