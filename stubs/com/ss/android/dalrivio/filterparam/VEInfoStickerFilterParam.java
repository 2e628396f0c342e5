// Stand-in for the video SDK's info sticker filter parameters.
package com.ss.android.dalrivio.filterparam;

public class VEInfoStickerFilterParam extends VEBaseFilterParam {
    public static class VEStickerAnimationParam {
        public String inPath;
        public int inDuration;
        public String outPath;
        public int outDuration;
        public boolean loop;
    }

    public float offsetX;
    public float offsetY;
    public float degree;
    public int startTime;
    public int endTime;
    public float scale = 1.0f;
    public float alpha = 1.0f;
    public int layer;
    public boolean flipX;
    public boolean flipY;
    public VEStickerAnimationParam animationParam;
    public String resPath;
    public String[] param;
    public String templateParam;
}
