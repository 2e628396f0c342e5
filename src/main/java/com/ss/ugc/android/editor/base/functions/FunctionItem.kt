package com.ss.ugc.android.editor.base.functions

/**
 * An entry of the bottom function bar: title and icon (resource ids), its type (what handles a
 * click), the menu it opens (children) and, for a selection menu, the root entry it belongs to
 * (parentType).
 */
class FunctionItem private constructor(builder: Builder) {
    var title: Int = builder.title
    val icon: Int = builder.icon
    val type: String = builder.type
    val parentType: String? = builder.parentType
    val children: ArrayList<FunctionItem> = ArrayList(builder.children)
    var parent: FunctionItem? = null
    var enable: Boolean = builder.enable
    val extras: Map<String, String> = HashMap(builder.extras)

    init {
        children.forEach { it.parent = this }
    }

    class Builder {
        internal var title = 0
        internal var icon = 0
        internal var type = ""
        internal var parentType: String? = null
        internal var children: List<FunctionItem> = emptyList()
        internal var enable = true
        internal val extras = HashMap<String, String>()

        fun title(title: Int) = apply { this.title = title }

        fun icon(icon: Int) = apply { this.icon = icon }

        fun type(type: String) = apply { this.type = type }

        fun parentType(parentType: String) = apply { this.parentType = parentType }

        fun children(children: List<FunctionItem>) = apply { this.children = children }

        fun enable(enable: Boolean) = apply { this.enable = enable }

        fun extra(key: String, value: String) = apply { extras[key] = value }

        fun build() = FunctionItem(this)
    }
}
