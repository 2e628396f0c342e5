// Stand-in for the video SDK's sticker effect parameters.
package com.ss.android.dalrivio.filterparam;

public class VEEffectFilterParam extends VEBaseFilterParam {
    public String effectPath;
    public int reqId;
    public String stickerTag;
    public boolean needReload;
}
