// Stand-in for the tools library's error consumers (com.ss.android.ugc.tools.utils): an RxJava
// error consumer that only logs.
package com.ss.android.ugc.tools.utils

import android.util.Log
import io.reactivex.functions.Consumer

@JvmField
val ONLY_DEBUG_ERROR_CONSUMER: Consumer<Throwable> = Consumer { Log.e("tools", "stream error", it) }
