// Stand-in for the template SDK's LV template model (com.bytedance.ies.cutsameconsumer.templatemodel):
// the media and text slots of a template, read from and written as the template's JSON.
package com.bytedance.ies.cutsameconsumer.templatemodel

import com.google.gson.Gson

class TemplateModel {
    var canvasWidth: Int = 0
    var canvasHeight: Int = 0
    var videoSegments: MutableList<VideoSegment> = ArrayList()
    var textSegments: MutableList<TextSegment> = ArrayList()

    fun toJson(): String = Gson().toJson(this)

    companion object {
        fun fromJson(json: String): TemplateModel? = Gson().fromJson(json, TemplateModel::class.java)
    }
}

/** A media slot; times in microseconds, crop corners as fractions of the picture. */
class VideoSegment {
    var materialId: String = ""
    var path: String = ""
    var type: String = ""
    var sourceStartTime: Long = 0
    var targetStartTime: Long = 0
    var duration: Long = 0
    var isMutable: Boolean = false
    var alignMode: String = ""
    var width: Int = 0
    var height: Int = 0
    var isReverse: Boolean = false
    var isSubVideo: Boolean = false
    var isCartoon: Boolean = false
    var cartoonType: Long = 0
    var gameplayAlgorithm: String = ""
    var cropScale: Double = 1.0
    var volume: Float = 1f
    var relationVideoGroup: String = ""
    var crop: Crop = Crop()
}

class Crop {
    var upperLeftX = 0.0
    var upperLeftY = 0.0
    var upperRightX = 1.0
    var upperRightY = 0.0
    var lowerLeftX = 0.0
    var lowerLeftY = 1.0
    var lowerRightX = 1.0
    var lowerRightY = 1.0
}

/** A text slot; times in microseconds. */
class TextSegment {
    var materialId: String = ""
    var text: String = ""
    var duration: Long = 0
    var targetStartTime: Long = 0
    var isMutable: Boolean = false
    var rotation: Double = 0.0
}
