// Stand-in for the NLE media library's entry point (com.bytedance.ies.nle.mediapublic.NLEMediaPublic):
// the "library loaded" flag is kept as set.
package com.bytedance.ies.nle.mediapublic

object NLEMediaPublic {
    @JvmStatic
    var hasLoadedLibrary: Boolean = false
}
