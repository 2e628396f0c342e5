// Stand-in for the video SDK's duet (record beside a video) settings: a plain value.
package com.ss.android.dalrivio;

public class VEDuetSettings {
    public VEDuetSettings(String videoPath, String audioPath, float x, float y, float alpha, boolean fitMode) {
    }

    public void setEnableV2(boolean enable) {
    }

}
