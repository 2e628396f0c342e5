package com.volcengine.ck.res

import com.volcengine.ckbase.resource.ResourceHelper
import java.io.File

object ResHelper {

    /**
     * A path inside the local sticker bundle (copied out of the assets by ResInitHelper).
     */
    fun getStickerResPath(name: String): String {
        return ResourceHelper.getResourcePath() + File.separator + "StickerResource.bundle" + File.separator + name
    }
}
