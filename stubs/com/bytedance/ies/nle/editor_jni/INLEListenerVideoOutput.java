// Stand-in for the NLE engine's INLEListenerVideoOutput (com.bytedance.ies.nle.editor_jni): the player's frame-out callback with the position in microseconds.
package com.bytedance.ies.nle.editor_jni;

public interface INLEListenerVideoOutput {
    void onRefresh(int what, long timestamp);
}
