/*
 * Callback that receives the path of a compiled audio result.
 */
package com.bytedance.ugc.recorder.audio

interface IAudioCompileListener {
    fun onResult(resPath: String)
}
