// Stand-in for the uni-app runtime's native module base class: the host page sets
// mUniSDKInstance before it calls a @UniJSMethod, and hands activity results on to the module.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public abstract class UniModule {
    public UniSDKInstance mUniSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
