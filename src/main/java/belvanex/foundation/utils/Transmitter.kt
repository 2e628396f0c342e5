package belvanex.foundation.utils

import android.os.Handler
import android.os.Looper

object Transmitter {
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Posts the runnable to the main thread; it runs later, never inline.
     */
    fun transmitToMainThread(runnable: Runnable) {
        mainHandler.post(runnable)
    }
}
