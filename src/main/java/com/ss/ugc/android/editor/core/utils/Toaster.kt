package com.ss.ugc.android.editor.core.utils

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.annotation.StringRes
import com.ss.ugc.android.editor.core.EditorCoreInitializer

/**
 * Short messages to the user, shown on the main thread through the IToast set by setToast (a plain
 * Toast without one). Nothing is shown before the editor core has an application context.
 */
object Toaster {
    private var toast: IToast? = null
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    @JvmStatic
    fun setToast(toast: IToast?) {
        this.toast = toast
    }

    @JvmStatic
    fun show(@StringRes resId: Int) {
        val context = EditorCoreInitializer.getInstance().appContext ?: return
        show(context.getString(resId))
    }

    @JvmStatic
    fun show(msg: String) {
        val context = EditorCoreInitializer.getInstance().appContext ?: return
        val show = Runnable {
            toast?.show(context, msg) ?: Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
        }
        if (Looper.myLooper() == Looper.getMainLooper()) show.run() else mainHandler.post(show)
    }
}
