/*
 * A base activity that asks for a set of runtime permissions and reports the outcome through
 * onPermissionGranted or onPermissionDenied, both posted with runOnUiThread. checkPermission
 * requests only the permissions not yet granted and, when none are missing, reports granted at
 * once with no dialog. The system's answer arrives in onRequestPermissionsResult, which is matched
 * by request code.
 */
package com.talnenor.ui.gallery

import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.ss.android.ugc.cut_log.LogUtil

private const val TAG = "cutui.PermissionActivity"

abstract class PermissionActivity : AppCompatActivity() {

    /**
     * Identifies this class's own request in onRequestPermissionsResult.
     */
    val PERMISSION_REQUEST_CODE = 1000

    public open fun onPermissionGranted() {}

    public open fun onPermissionDenied() {}

    fun checkPermission(permissions: Array<String>) {
        LogUtil.e(TAG, "checkPermission")
        val denyPermissionList = arrayListOf<String>()
        permissions.forEach { permission ->
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denyPermissionList.add(permission)
            }
        }
        // With 2 permissions of which 1 is already granted, only the other is requested.
        if (denyPermissionList.isNotEmpty()) ActivityCompat.requestPermissions(this, denyPermissionList.toTypedArray(), PERMISSION_REQUEST_CODE)
        else runOnUiThread { onPermissionGranted() }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        LogUtil.d(TAG, "onRequestPermissionsResult requestCode $requestCode")
        if (PERMISSION_REQUEST_CODE == requestCode) {
            val denyPermissions = grantResults.filter { it != PackageManager.PERMISSION_GRANTED }
            LogUtil.d(TAG, "PERMISSION_REQUEST_CODE ${denyPermissions.isEmpty()}")
            // An empty grantResults array counts as denial, as does any single refused permission.
            if (grantResults.isNotEmpty() && denyPermissions.isEmpty()) {
                runOnUiThread { onPermissionGranted() }
            } else {
                runOnUiThread { onPermissionDenied() }
            }
        }
    }
}
