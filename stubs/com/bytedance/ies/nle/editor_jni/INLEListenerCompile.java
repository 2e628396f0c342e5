// Stand-in for the NLE engine's INLEListenerCompile (com.bytedance.ies.nle.editor_jni): export
// progress (0..1), completion and error callbacks.
package com.bytedance.ies.nle.editor_jni;

public interface INLEListenerCompile {
    void onCompileDone();

    void onCompileError(int errorCode, int ext, float value, String msg);

    void onCompileProgress(float progress);
}
