// Stand-in for the NLE engine's INLEGetImagesListener (com.bytedance.ies.nle.editor_jni): the frame-grab callback: pixels (RGBA), length, width, height, timestamp in ms; returns non-zero to stop.
package com.bytedance.ies.nle.editor_jni;

public interface INLEGetImagesListener {
    int onGetImage(byte[] data, int len, int width, int height, float timestamp);
}
