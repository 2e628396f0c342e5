/*
 * Holds the console bar built by the latest init call; each call replaces the previous bar, and
 * the property stays null until the first call.
 */
package com.ss.ugc.android.editor.components.base.console

import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.ss.ugc.android.editor.components.base.api.IConsoleBarService
import com.ss.ugc.android.editor.components.base.console.view.IConsoleBarView

/**
 * The console bar of the editor screen last set up.
 */
@ServiceImpl
class ConsoleBarService : IConsoleBarService {
    override var consoleBar: IConsoleBar? = null
        private set

    override fun init(activity: FragmentActivity, consoleBarView: IConsoleBarView) {
        // The ConsoleBar constructor wires its listeners and observers straight away.
        consoleBar = ConsoleBar(activity, consoleBarView)
    }
}
