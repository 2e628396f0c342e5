// Stand-in for the video SDK's crop filter parameters: four corner points as x,y pairs.
package com.ss.android.dalrivio.filterparam;

public class VEVideoCropFilterParam extends VEBaseFilterParam {
    public float[] cropNodesCoord;
}
