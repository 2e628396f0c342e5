/*
 * Keeps three concurrent maps from string ids to integer indices. One is keyed by track id, one by
 * slot id, and one by a key built from slot id, track index and an optional filter type. Setters
 * overwrite earlier values, getters return null for unknown keys, and clear empties all three
 * maps.
 */
package com.bytedance.ugc.nlerecorder.idAdapter

import java.util.concurrent.ConcurrentHashMap

class DefaultNLEIdMapper : INLEId2VEIndexMapper {
    val trackIndexMapper = ConcurrentHashMap<String, Int>()
    val trackFilterIndexMapper = ConcurrentHashMap<String, Int>()
    val trackIndexMapperFotSlot = ConcurrentHashMap<String, Int>()

    override fun clear() {
        trackIndexMapper.clear()
        trackFilterIndexMapper.clear()
        trackIndexMapperFotSlot.clear()
    }

    override fun setTrackIndex(nleTrackUUID: String, trackIndex: Int) {
        trackIndexMapper[nleTrackUUID] = trackIndex
    }

    override fun setTrackIndexForSlot(nleSlotUUID: String, trackIndex: Int) {
        trackIndexMapperFotSlot[nleSlotUUID] = trackIndex
    }

    override fun getTrackIndex(nleTrackUUID: String): Int? {
        return trackIndexMapper[nleTrackUUID]
    }

    override fun getTrackIndexBySlot(nleSlotUUID: String): Int? {
        return trackIndexMapperFotSlot[nleSlotUUID]
    }

    override fun getTrackFilterIndex(nleSlotUUID: String, trackIndex: Int, filterType: String?): Int? {
        // The key joins the slot id, an underscore, the track index and the filter type. So ("s1",
        // 2, "lut") reads "s1_2lut", and a null type reads "s1_2". setTrackFilterIndex builds the
        // same string.
        return trackFilterIndexMapper["${nleSlotUUID}_$trackIndex${filterType ?: ""}"]
    }

    override fun setTrackFilterIndex(nleSlotUUID: String, trackIndex: Int, filterIndex: Int, filterType: String?) {
        trackFilterIndexMapper["${nleSlotUUID}_$trackIndex${filterType ?: ""}"] = filterIndex
    }
}
