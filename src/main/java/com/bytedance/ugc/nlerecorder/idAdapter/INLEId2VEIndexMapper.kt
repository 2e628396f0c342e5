package com.bytedance.ugc.nlerecorder.idAdapter

/**
 * Maps NLE track and slot UUIDs to the recorder's VE track and filter indices.
 */
interface INLEId2VEIndexMapper {
    fun clear()
    fun setTrackIndex(nleTrackUUID: String, trackIndex: Int)
    fun setTrackIndexForSlot(nleSlotUUID: String, trackIndex: Int)
    fun getTrackIndex(nleTrackUUID: String): Int?
    fun getTrackIndexBySlot(nleSlotUUID: String): Int?
    fun getTrackFilterIndex(nleSlotUUID: String, trackIndex: Int, filterType: String? = null): Int?
    fun setTrackFilterIndex(nleSlotUUID: String, trackIndex: Int, filterIndex: Int, filterType: String? = null)
}
