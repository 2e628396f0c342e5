// Stand-in for the video SDK's base filter parameter type (the filters recorder and editor keep).
package com.ss.android.dalrivio.filterparam;

public class VEBaseFilterParam {
    public String filterName = "";
}
