package com.ss.ugc.android.editor.main.config

import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.components.base.api.MusicConfig
import com.volcengine.ckbase.ve.VEConfig

/**
 * What CKEditorInitializer sets up: the video SDK, the editor SDK, online music (none when null)
 * and logging.
 */
class CKSDKConfig(
    val veConfig: VEConfig,
    val editorConfig: EditorConfig,
    val musicConfig: MusicConfig?,
    val logConfig: LogConfig = LogConfig()
)
