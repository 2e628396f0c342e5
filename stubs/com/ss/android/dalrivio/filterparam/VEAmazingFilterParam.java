// Stand-in for the video SDK's effect-engine filter parameters.
package com.ss.android.dalrivio.filterparam;

public class VEAmazingFilterParam extends VEBaseFilterParam {
    public String path;
    /** JSON parameters handed to the effect. */
    public String param;
    public int order;
    public int filterDurationType;
    public int amazingEngineType;
}
