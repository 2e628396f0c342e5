/*
 * Answers whether the app already holds a set of runtime permissions, without prompting.
 */
package com.volcengine.ckbase.permission

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

object PermissionUtil {

    /**
     * True only when every permission is granted.
     */
    fun hasPermission(context: Context, permissions: Array<String>): Boolean {
        // An empty array gives true, and checking stops at the first permission not granted.
        return permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}
