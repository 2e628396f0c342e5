// Stand-in for the NLE engine's INLEListenerCommon (com.bytedance.ies.nle.editor_jni): player info and error callbacks: what, two arguments and a message.
package com.bytedance.ies.nle.editor_jni;

public interface INLEListenerCommon {
    void onCallback(int what, int arg1, float arg2, String msg);
}
