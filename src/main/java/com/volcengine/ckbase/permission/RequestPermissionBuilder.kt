package com.volcengine.ckbase.permission

import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import java.util.concurrent.atomic.AtomicInteger

/**
 * Asks the system for runtime permissions and reports (all granted, granted list, denied list).
 */
class RequestPermissionBuilder(
    private val activity: FragmentActivity,
    private val permissions: List<String>
) {

    private var callback: ((Boolean, List<String>, List<String>) -> Unit)? = null

    fun callback(callback: (grantAll: Boolean, grantedList: List<String>, deniedList: List<String>) -> Unit): RequestPermissionBuilder {
        this.callback = callback
        return this
    }

    /**
     * Goes through the activity's result registry, so no lifecycle state is needed; when all are
     * already granted the answer comes at once, without a system prompt.
     */
    fun request() {
        val key = "ck_request_permission_" + nextKey.getAndIncrement()
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            key,
            ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val granted = permissions.filter { result[it] == true }
            val denied = permissions.filter { result[it] != true }
            callback?.invoke(denied.isEmpty(), granted, denied)
        }
        launcher.launch(permissions.toTypedArray())
    }

    private companion object {
        val nextKey = AtomicInteger()
    }
}
