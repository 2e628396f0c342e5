package com.bytedance.creativex.mediaimport.repository.api

/** A page of the media picker. */
interface MediaCategory

/** The device's media of one kind. */
data class LocalMediaCategory(val type: Type) : MediaCategory {
    enum class Type { ALL, VIDEO, IMAGE }
}
