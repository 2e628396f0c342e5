// Stand-in for the NLE engine's seek-done callback (com.bytedance.ies.nle.editor_jni): the seek's
// result code, 0 on success.
package com.bytedance.ies.nle.editor_jni;

public interface INLEListenerSeek {
    void onSeekDone(int ret);
}
