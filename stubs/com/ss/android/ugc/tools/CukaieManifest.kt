// Stand-in for the tools library's CukaieManifest (com.ss.android.ugc.tools): hands out the
// running application's context.
package com.ss.android.ugc.tools

import android.app.Application
import android.content.Context

object CukaieManifest {
    /** The application of this process, as the framework's activity thread holds it. */
    @JvmStatic
    fun getAppContext(): Context =
        Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application
}
