/*
 * Groups a slot id, a track id and a filter type string as one value.
 */
package com.bytedance.ies.nle.mediapublic.util

data class KeyframeInfo(val slotId: Int, val trackId: Int, val filterType: String)
