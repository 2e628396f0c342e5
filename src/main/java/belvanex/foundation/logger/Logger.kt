/*
 * Forwards debug and error messages, with an optional throwable, to Android's Log.
 */
package belvanex.foundation.logger

import android.util.Log

object Logger {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
