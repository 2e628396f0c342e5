// Stand-in for the video SDK's duet (record beside a video) settings: a plain value.
package com.ss.android.dalrivio;

public class VEDuetSettings {
    private final String videoPath;
    private final String audioPath;
    private final float x;
    private final float y;
    private final float alpha;
    private final boolean fitMode;
    private boolean enableV2;

    public VEDuetSettings(String videoPath, String audioPath, float x, float y, float alpha, boolean fitMode) {
        this.videoPath = videoPath;
        this.audioPath = audioPath;
        this.x = x;
        this.y = y;
        this.alpha = alpha;
        this.fitMode = fitMode;
    }

    public void setEnableV2(boolean enable) {
        enableV2 = enable;
    }

    public boolean isEnableV2() {
        return enableV2;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getAlpha() {
        return alpha;
    }

    public boolean isFitMode() {
        return fitMode;
    }
}
