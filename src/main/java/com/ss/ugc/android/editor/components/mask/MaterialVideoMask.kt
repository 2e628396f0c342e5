package com.ss.ugc.android.editor.components.mask

/**
 * Video masks: their kinds, by the name a mask segment keeps in its maskType.
 */
object MaterialVideoMask {
    enum class ResourceType(val typeName: String) {
        NONE("none"),
        LINE("line"),
        MIRROR("mirror"),
        CIRCLE("circle"),
        RECTANGLE("rectangle"),
        GEOMETRIC_SHAPE("geometric_shape");

        companion object {
            /** The kind named [name]; NONE for a name of no kind. */
            @JvmStatic
            fun parseName(name: String?): ResourceType = values().firstOrNull { it.typeName == name } ?: NONE
        }
    }
}
