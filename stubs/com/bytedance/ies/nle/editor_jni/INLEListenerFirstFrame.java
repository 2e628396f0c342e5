// Stand-in for the NLE engine's INLEListenerFirstFrame (com.bytedance.ies.nle.editor_jni): the player's first-frame callback.
package com.bytedance.ies.nle.editor_jni;

public interface INLEListenerFirstFrame {
    void onRendered();
}
