// Stand-in for the effect SDK's file resource finder: looks resources up as files under one
// directory given at construction.
package com.bef.effectsdk;

import java.io.File;

public class FileResourceFinder implements ResourceFinder {
    private final String dir;

    public FileResourceFinder(String dir) {
        this.dir = dir;
    }

    @Override
    public String findResource(String name) {
        if (dir == null || name == null) return null;
        File file = new File(dir, name);
        return file.exists() ? file.getAbsolutePath() : null;
    }
}
