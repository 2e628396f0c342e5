/*
 * Lets the host replace the plain Toast that Toaster shows otherwise.
 */
package com.ss.ugc.android.editor.core.utils

import android.content.Context

interface IToast {
    fun show(context: Context, msg: String)
}
