/*
 * Holds process-wide lookup tables for grouped media. Each materialId maps to a group number, and
 * each group maps to the list positions of its items and to a counter. init rebuilds the tables
 * from a media list and must run before the getters. The counters start at zero there and change
 * only through addOnIdGroup and deleteOnIdGroup.
 */
package com.talnenor.ui.cut.preview

import android.graphics.Color
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.ugc.cut_ui.MediaItem

const val NO_GROUP = 0

private const val TAG = "RelationVideoGroup"

object RelationVideoGroup {
    private val groupContentIndex = HashMap<Int, ArrayList<Int>>()// 当前组的所有item
    private val groupSize = HashMap<Int, Int>()// 当前组的大小

    private val id2Group = HashMap<String, Int>()// 转换id为组

    private val labelColorArray = intArrayOf(
        Color.parseColor("#514EFB"),
        Color.parseColor("#E9BA15"),
        Color.parseColor("#FF453A"),
        Color.parseColor("#0084FF"),
        Color.parseColor("#0ACE82"),
        Color.parseColor("#FE7F2E"),

        Color.parseColor("#3A37B2"),
        Color.parseColor("#A5840F"),
        Color.parseColor("#B53129"),
        Color.parseColor("#005EB5"),
        Color.parseColor("#07925C"),
        Color.parseColor("#B45A21"),

        Color.parseColor("#8A88FC"),
        Color.parseColor("#F0D162"),
        Color.parseColor("#FF827B"),
        Color.parseColor("#54ADFF"),
        Color.parseColor("#5BDEAB"),
        Color.parseColor("#FEA973"),
    )

    fun init(itemList: ArrayList<MediaItem>) {
        groupContentIndex.clear()
        groupSize.clear()
        id2Group.clear()

        for ((index, content) in itemList.withIndex()) {
            val group = content.group
            // The first item of a group creates its index list and a zero count. Later items of
            // the same group only append their position.
            if (groupContentIndex[group].isNullOrEmpty()) {
                groupContentIndex[group] = arrayListOf()
                groupSize[group] = 0
            }

            groupContentIndex[group]?.add(index)
            id2Group[content.materialId] = content.group
        }

        LogUtil.d(TAG, "relation video group initialize")
    }

    fun getIdGroup(materialId: String): Int {
        return id2Group[materialId] ?: NO_GROUP
    }

    fun getIdColor(materialId: String): Int {
        // Group 1 maps to the first color, and numbering wraps every 18 groups, so group 19 also
        // gets the first color.
        return labelColorArray[(getIdGroup(materialId) - 1) % labelColorArray.size]
    }

    fun getIdGroupSize(materialId: String): Int {
        return groupSize[getIdGroup(materialId)] ?: 0
    }

    fun addOnIdGroup(materialId: String) {
        // An unknown materialId falls back to NO_GROUP, so its count is kept under group 0.
        val group = id2Group[materialId] ?: NO_GROUP
        val size = groupSize[group] ?: 0

        groupSize[group] = size + 1
    }

    fun deleteOnIdGroup(materialId: String) {
        val group = id2Group[materialId] ?: NO_GROUP
        val size = groupSize[group] ?: 0

        groupSize[group] = size - 1
    }

    fun getIdGroupIndexes(materialId: String): ArrayList<Int>? {
        // Returns positions in the list last passed to init, or null when the id is unknown.
        return groupContentIndex[id2Group[materialId]]
    }

    fun getThemeColor(): Int {
        return labelColorArray[0]
    }
}
