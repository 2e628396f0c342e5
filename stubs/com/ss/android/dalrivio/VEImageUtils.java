// Stand-in for the video SDK's image helpers: JPEG writing through Android's Bitmap.compress.
package com.ss.android.dalrivio;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class VEImageUtils {
    private VEImageUtils() {
    }

    /** Writes {@code bitmap} as a JPEG of the given quality to {@code path}; 0 on success, -1 on failure. */
    public static int compressToJPEG(Bitmap bitmap, int quality, String path) {
        if (bitmap == null || path == null) return -1;
        File parent = new File(path).getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -1;
        } catch (IOException e) {
            return -1;
        }
    }
}
