package com.bytedance.ugc.nlerecorder

/** The recorder's source kind, read and written by this package's NLEExtention. */
typealias VideoSourceType = com.bytedance.ugc.recorder.VideoSourceType
