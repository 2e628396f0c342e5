// Stand-in for the NLE editing engine's enums (com.bytedance.ies.nle.editor_jni): resource, track,
// canvas and node kinds (the track kind is NLETrackType.java), error codes, player state, seek and frame flags, log levels.
package com.bytedance.ies.nle.editor_jni

enum class NLEResType {
    NONE, VIDEO, IMAGE, AUDIO, SOUND, RECORD, FONT, ADJUST, ALGORITHM_AUDIO, AUTO_FILL_FRAME;

    fun swigValue(): Int = ordinal
}

enum class NLECanvasType { COLOR, GRADIENT_COLOR, IMAGE, VIDEO_FRAME }

enum class NLEClassType { NODE, MODEL, TRACK, SLOT, SEGMENT, VIDEO, AUDIO, FILTER, EFFECT, STICKER }

enum class NLEError(private val value: Int) {
    SUCCESS(0), FAILED(-1), PARAM_INVALID(-2);

    fun swigValue(): Int = value
}

enum class NLEPlayerState { IDLE, STARTED, PAUSED, SEEKING, STOPPED }

enum class NLESeekFlag { EDITOR_SEEK_FLAG_OnGoing, EDITOR_SEEK_FLAG_LastSeek }

enum class NLE_GET_FRAME_FLAGS { NLE_GET_FRAMES_MODE_NORMAL }

enum class LogLevel { LEVEL_VERBOSE, LEVEL_DEBUG, LEVEL_INFO, LEVEL_WARNING, LEVEL_ERROR }
