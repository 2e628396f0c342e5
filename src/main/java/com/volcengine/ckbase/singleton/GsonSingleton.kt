/*
 * Holds one default-configured Gson instance shared by all callers.
 */
package com.volcengine.ckbase.singleton

import com.google.gson.Gson

object GsonSingleton {

    val gson = Gson()
}
