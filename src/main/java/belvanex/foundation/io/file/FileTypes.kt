package belvanex.foundation.io.file

typealias IOException = java.io.IOException

enum class FileType {
    File,
    Directory
}

enum class ContentEncoding {
    Ascii,
    Utf8
}

interface KnCloseable {
    fun close()
}

/**
 * A path; [component] is the path string itself.
 */
class FilePathComponent(val component: String) {
    /**
     * The path of the child named [name], or null for a blank name.
     */
    fun byAppending(name: String): FilePathComponent? {
        if (name.isBlank()) return null
        return FilePathComponent(component.trimEnd('/') + FileManager.separator + name)
    }

    override fun toString(): String = component
}

/**
 * What [FileManager.file] and [FileManager.readDir] tell about one file or directory; [size] is
 * null for a directory.
 */
class FileMeta(
    val name: String,
    val absolutePath: FilePathComponent,
    val type: FileType,
    val size: Long?
)
