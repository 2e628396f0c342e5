// Stand-in for the video SDK's audio fade in/out filter parameters (lengths in ms).
package com.ss.android.dalrivio.filterparam;

public class VEAudioFadeFilterParam extends VEBaseFilterParam {
    public int fadeInLength;
    public int fadeOutLength;
}
