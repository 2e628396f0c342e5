/*
 * Holds a text template's placement, layer order, timing, bounding box and text entries, and
 * derives a box size, normalized text rectangles and text lookups from them.
 */
package com.ss.ugc.android.editor.preview.model

import android.graphics.RectF

/**
 *  参数
 *
 */
data class TextTemplateParams(
    val position: List<Float> = listOf(0f, 0f),
    val rotation: Double = 0.0,
    val scale: List<Double> = listOf(0.0, 0.0),
    /**
     当前轨道所处层级
     */
    val order_in_layer: Int = 0,
   /**
    *模板开始时间
     */
    val start_time: Float = 0f,
   /**
    *模板总时长
    */
    val duration: Double = 0.0,
   /**
    模板区域 整个模板边界框 [x最小,y最小,x最大,y最大]
    坐标原点为中心的相对坐标，非画布坐标
     */
    val bounding_box: List<Double> = listOf(0.0, 0.0, 0.0, 0.0),

    val text_list:List<TextContent> = listOf(TextContent(),TextContent())
) {

    /**
     * Returns width to height of the template box, so [-0.5,-0.25,0.5,0.25] gives 1.0 to 0.5; null
     * unless there are exactly four values.
     */
    fun boundingBox(): Pair<Float, Float>? {
        if (bounding_box.size != 4) {
            return null
        }
        return (bounding_box[2] - bounding_box[0]).toFloat() to (bounding_box[3] - bounding_box[1]).toFloat()
    }

    fun textsBounds(): List<RectF> {
     // Maps each centered box into a 0..1 rectangle with y flipped, so [0,0,0.5,0.5] gives left
     // 0.5, top 0.25, right 0.75, bottom 0.5; entries without four values are dropped.
     return text_list.mapNotNull {
           if (it.bounding_box.size!=4)
               null
           else
             RectF(
                 it.bounding_box[0].toFloat()/2 + 0.5f,
                 0.5f - it.bounding_box[3].toFloat()/2,
                 it.bounding_box[2].toFloat()/2 + 0.5f,
                 0.5f - it.bounding_box[1].toFloat()/2
               )
        }
    }

    fun textContent(index: Int): String {
        if (index < 0 || index > text_list.size){
            return ""
        }
        // Matches each entry's own index field, not its list position, and returns an empty string
        // when none matches.
        return text_list.find {
            it.index == index
        }?.value ?: ""
    }

}
