// Stand-in for the video SDK's generic info callback.
package com.ss.android.dalrivio;

public interface VECommonCallback {
    void onCallback(int type, int ext, float f, String msg);
}
