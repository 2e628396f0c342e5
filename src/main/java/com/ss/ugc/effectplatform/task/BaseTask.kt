package com.ss.ugc.effectplatform.task

import belvanex.foundation.task.ITask
import belvanex.foundation.utils.Transmitter
import com.ss.ugc.effectplatform.listener.CallbackManager

/**
 * A task that reports to the listener stored under [taskFlag]. A cancelled task does not run;
 * cancelling drops the listener from [callbackManager] unless [onCancel] says otherwise.
 */
abstract class BaseTask(
    private val taskFlag: String,
    private val callbackManager: CallbackManager? = null
) : ITask {

    @Volatile
    var isCanceled: Boolean = false
        private set

    override fun run() {
        if (!isCanceled) {
            execute()
        }
    }

    protected abstract fun execute()

    override fun cancel() {
        isCanceled = true
        onCancel()
    }

    protected open fun onCancel() {
        callbackManager?.removeEffectPlatformBaseListener(taskFlag)
    }

    override fun getId(): String = taskFlag

    /**
     * Posts [block] to the main thread; it runs later, never inline.
     */
    protected fun runOnMainThread(block: () -> Unit) {
        Transmitter.transmitToMainThread(Runnable { block() })
    }
}
