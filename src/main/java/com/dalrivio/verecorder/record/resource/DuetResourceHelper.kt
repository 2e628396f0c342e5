package com.dalrivio.verecorder.record.resource

import com.volcengine.ckbase.resource.ResourceHelper
import java.io.File

/** A duet layout: its composer node path and the picture of it the switch button shows. */
data class DuetItem(val path: String, val icon: String)

object DuetResourceHelper {
    private val LAYOUTS = listOf("duet_leftRight", "duet_upDown")

    /** The side-by-side and top-bottom layouts under "<resource>/duet.bundle", each with an icon.png. */
    fun getDuetList(): List<DuetItem> {
        val dir = ResourceHelper.getResourcePath() + File.separator + "duet.bundle"
        return LAYOUTS.map { val path = dir + File.separator + it; DuetItem(path, path + File.separator + "icon.png") }
    }
}
