package com.volcengine.ckbase.utils

import com.volcengine.ckbase.singleton.AppSingleton

object AppUtils {

    /**
     * Authority of the app's FileProvider, which shares exported photos and videos with other
     * apps: "<package name>.fileprovider".
     */
    val fileProviderAuthority: String
        get() = AppSingleton.getInstance().packageName + ".fileprovider"
}
