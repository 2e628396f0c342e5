// Stand-in for the media library's file helper.
package com.ss.android.medialib;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /** True when {@code path} names an existing file. */
    public static boolean checkFileExists(String path) {
        return path != null && !path.isEmpty() && new File(path).isFile();
    }
}
