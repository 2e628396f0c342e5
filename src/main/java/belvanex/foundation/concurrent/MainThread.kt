package belvanex.foundation.concurrent

import android.os.Looper

/**
 * True on the Android main (UI) thread.
 */
fun isMainThread(): Boolean = Looper.myLooper() == Looper.getMainLooper()
