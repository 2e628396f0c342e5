// Stand-in for the video SDK's recorder volume parameters.
package com.ss.android.dalrivio;

public class VEVolumeParam {
    public float bgmPlayVolume = 1.0f;
}
