// Stand-in for the video SDK's editor factory: hands out one shared video editor, working in the
// SDK workspace given to DALRIVIO.init (else the temp dir).
package com.ss.android.dalrivio;

import java.io.File;

public final class VEEditorFactory {
    private static final VEEditorFactory INSTANCE = new VEEditorFactory();

    private VEEditor videoEditor;

    private VEEditorFactory() {
    }

    public static VEEditorFactory getInstance() {
        return INSTANCE;
    }

    public synchronized VEEditor getVideoEditor() {
        if (videoEditor == null) {
            String workspace = DALRIVIO.getWorkspace();
            if (workspace == null) workspace = new File(System.getProperty("java.io.tmpdir"), "dalrivio").getPath();
            videoEditor = new VEEditor(workspace);
        }
        return videoEditor;
    }
}
