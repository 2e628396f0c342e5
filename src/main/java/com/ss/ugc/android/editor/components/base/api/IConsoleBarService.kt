package com.ss.ugc.android.editor.components.base.api

import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.IService
import com.ss.ugc.android.editor.components.base.console.IConsoleBar
import com.ss.ugc.android.editor.components.base.console.view.IConsoleBarView

/**
 * The editor's console bar (play, undo, redo, full screen, times), built over the screen's view.
 */
interface IConsoleBarService : IService {
    val consoleBar: IConsoleBar?

    fun init(activity: FragmentActivity, consoleBarView: IConsoleBarView)
}
