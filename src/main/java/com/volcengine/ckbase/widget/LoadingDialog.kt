package com.volcengine.ckbase.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.ProgressBar
import com.zalletec.plugin.hs.R

/**
 * A spinner over a dimmed screen while something loads; the caller dismisses it.
 */
class LoadingDialog @JvmOverloads constructor(
    context: Context,
    private val canceledOnTouchOutside: Boolean = true
) : Dialog(context, R.style.TransparentDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
        setCanceledOnTouchOutside(canceledOnTouchOutside)
    }
}
