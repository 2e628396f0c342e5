// Stand-in for the NLE editing engine's value types (com.bytedance.ies.nle.editor_jni): an int pair,
// long and track-type vectors, export encode settings, filter names and the engine logger.
package com.bytedance.ies.nle.editor_jni

class PairIntInt(var first: Int = 0, var second: Int = 0)

class VecLongLong() : ArrayList<Long>() {
    constructor(values: LongArray) : this() { values.forEach { add(it) } }
    constructor(values: Collection<Long>) : this() { addAll(values) }
}

class VecNLETrackType : ArrayList<NLETrackType>()

/** Settings of an export: frame rate, bit rate, GOP, output size, resize mode, hardware encoder. */
class NLEVideoEncodeSettings {
    var fps: Int = 30
    var bps: Int = 0
    var gopSize: Int = 35
    var outputSize: PairIntInt = PairIntInt()
    var resizeMode: Int = 0
    var isSupportHWEncoder: Boolean = false
}

object NLEFilterName {
    @JvmStatic
    fun getBEAUTFY_FILTER(): String = "beauty_filter"
}

/** The engine's log sink: messages at or above the level go to the delegate. */
class NLELogger private constructor() {
    private var delegate: NLELoggerListener? = null
    private var level: LogLevel = LogLevel.LEVEL_DEBUG

    fun setDelegate(listener: NLELoggerListener?) { delegate = listener }

    fun setLogLevel(level: LogLevel) { this.level = level }

    fun log(level: LogLevel, message: String) {
        if (level.ordinal >= this.level.ordinal) delegate?.onLog(level, message)
    }

    companion object {
        private val instance = NLELogger()

        @JvmStatic
        fun obtain(): NLELogger = instance
    }
}
