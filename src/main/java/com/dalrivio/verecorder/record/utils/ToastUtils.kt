package com.dalrivio.verecorder.record.utils

import android.widget.Toast
import com.volcengine.ckbase.singleton.AppSingleton
import com.volcengine.ckbase.utils.runOnUiThread

object ToastUtils {
    /** Shows a short toast on the main thread, from whatever thread calls. */
    @JvmStatic
    fun show(msg: String) {
        runOnUiThread { Toast.makeText(AppSingleton.getInstance(), msg, Toast.LENGTH_SHORT).show() }
    }
}
