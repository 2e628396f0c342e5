// Stand-in for the video SDK's audio encode settings; callers only build the defaults.
package com.ss.android.dalrivio;

public class VEAudioEncodeSettings {
    public static class Builder {
        public VEAudioEncodeSettings Build() {
            return new VEAudioEncodeSettings();
        }
    }
}
