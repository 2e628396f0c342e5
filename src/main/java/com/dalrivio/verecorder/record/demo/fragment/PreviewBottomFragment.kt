package com.dalrivio.verecorder.record.demo.fragment

/** The host's recording limit in ms (HuoShanModule.start sets it); PreviewBottomFragmentV2 starts from it. */
object PreviewBottomFragment {
    @JvmField
    var maxDuration = 15000
}
