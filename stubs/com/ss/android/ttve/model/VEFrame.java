// Stand-in for the video SDK's frame: ARGB pixels of one picture with its size.
package com.ss.android.ttve.model;

import android.graphics.Bitmap;

public class VEFrame {
    private final int[] argb;
    private final int width;
    private final int height;
    private final long timestampUs;

    /**
     * The rotation argument is dropped, so this stub's frame keeps no rotation, unlike the SDK's
     * frame, which carries one.
     */
    public VEFrame(int[] argb, int width, int height, int rotation, long timestampUs) {
        this.argb = argb;
        this.width = width;
        this.height = height;
        this.timestampUs = timestampUs;
    }

    public long getTimestampUs() { return timestampUs; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public int[] getPixel() { return argb; }

    public static VEFrame fromBitmap(Bitmap bitmap, int rotation, long timestampUs) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        return new VEFrame(pixels, w, h, rotation, timestampUs);
    }

    public Bitmap toBitmap() {
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }
}
