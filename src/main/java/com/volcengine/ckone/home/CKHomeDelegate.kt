/*
 * Runs the home screen's entry actions for an Activity. Each start action passes through a chain
 * of gates: license check, then runtime permissions, then local resource readiness, and the target
 * screen opens only when all three pass. Each gate takes the next step as a callback, so the
 * asynchronous permission request and resource copy resume the chain later instead of blocking.
 * onActivityResult handles an exported video coming back by registering it with the media scanner
 * and opening a preview. A permission denial produces a message in Chinese or English that lists
 * the denied permission groups.
 */
package com.volcengine.ckone.home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.dalrivio.verecorder.record.preview.PreviewActivity
import com.dalrivio.verecorder.record.utils.DuetUtils
import com.volcengine.ck.logkit.LogKit
import com.volcengine.ckbase.permission.PermissionUtil
import com.volcengine.ckbase.permission.RequestPermissionBuilder
import com.volcengine.ckbase.resource.ResInitHelper
import com.volcengine.ckbase.resource.UserData
import com.volcengine.ckbase.utils.PreviewUtils
import com.volcengine.ckbase.ve.VEInit
import com.volcengine.ckbase.widget.CKCommonDialog
import com.volcengine.ckbase.widget.LoadingDialog
import com.volcengine.ckone.home.business.widget.CKOneToast
import java.io.File
import java.util.Locale

class CKHomeDelegate(private val activity: Activity) : ICKHomeDelegate {

    /**
     * Created lazily once and reused; it is not cancelable, so the user cannot dismiss it while
     * the resource copy is running.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(activity, false).apply { setCancelable(false) }
    }
    /**
     * All four are requested together, and the permission gate passes only when every one of them
     * is granted.
     */
    private val permissions = arrayOf(
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A result without an Intent is ignored, whatever its request or result code.
        data ?: return
        // Either of these two request codes with RESULT_OK is treated as a compiled-video result;
        // a missing path extra becomes an empty string and skips both scanning and preview.
        if ((requestCode == 20001 || requestCode == 30001)
            && resultCode == Activity.RESULT_OK
        ) {
            // returning the compiled video file path
            val videoPath = data.getStringExtra("extra_compile_video_path") ?: ""
            LogKit.d(TAG, "compile video path: $videoPath")
            if (videoPath.isNotEmpty()) {
                // let the media scanner index the exported video
                val localVideoPath = Uri.fromFile(File(videoPath))
                activity.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, localVideoPath))
                PreviewUtils.previewExportVideo(activity, videoPath)
            }
        }
    }

    override fun startRecord() {
        // The auth check comes first, so with an invalid license no permission prompt or resource
        // copy happens.
        checkAuth {
            checkPermissions {
                checkResourceReady {
                    PreviewActivity.startPreviewActivity(activity, null)
                }
            }
        }
    }

    override fun startDuet() {
        checkAuth {
            checkPermissions {
                checkResourceReady { DuetUtils.startDuet(activity) }
            }
        }
    }

    override fun startDraft() {
        checkAuth {
        }
    }

    override fun startEditor() {
        checkAuth {
            checkPermissions {
                checkResourceReady {
                }
            }
        }
    }

    private fun showAuthDialog() {
        CKCommonDialog.Builder(activity)
            .setTitle(R.string.ck_notice)
            .setContent(R.string.ck_tips_license_expired)
            .setCancelButton(R.string.ck_cancel)
            .setConfirmButton(R.string.ck_confirm)
            .show()
    }

    override fun checkAuth(authAction: (() -> Unit)?) {
        // On failure only the notice dialog is shown; the action is dropped, and the user must
        // start it again.
        if (VEInit.checkAuth()) {
            authAction?.invoke()
        } else {
            showAuthDialog()
        }
    }

    private fun checkResourceReady(action: () -> Unit) {
        // When resources are missing, the loading dialog stays up during the copy; a result of 0
        // means success. The dialog is dismissed in both branches, after the action runs.
        if (UserData.isResReady()) {
            action.invoke()
        } else {
            loadingDialog.show()
            ResInitHelper.copyResourceToLocal { ret, _ ->
                if (ret == 0) {
                    action.invoke()
                } else {
                    Toast.makeText(activity, "resource copy failed", Toast.LENGTH_SHORT).show()
                }
                loadingDialog.dismiss()
            }
        }
    }

    private fun checkPermissions(action: () -> Unit) {
        if (PermissionUtil.hasPermission(activity, permissions)) {
            action.invoke()
        } else {
            // The cast requires the host Activity to be a FragmentActivity; any other Activity
            // throws ClassCastException here.
            RequestPermissionBuilder(activity as FragmentActivity, permissions.toList())
                .callback { result, _, denied ->
                    if (result) {
                        // A true result continues the chain; otherwise the denied list is turned
                        // into a toast and the action does not run.
                        action.invoke()
                    } else {
                        val tips = getPermissionDeniedTips(denied)
                        CKOneToast.show(activity, tips)
                    }
                }
                .request()
        }
    }

    private fun getPermissionDeniedTips(deniedList: List<String>): String {
        // Any locale whose language is zh, whatever its region, gets the Chinese text; every other
        // locale gets English.
        val isChinese = TextUtils.equals(Locale.getDefault().language, "zh")
        return if (isChinese) {
            getPermissionDeniedZhTips(deniedList)
        } else {
            getPermissionDeniedEnTips(deniedList)
        }
    }

    private fun getPermissionDeniedZhTips(deniedList: List<String>): String {
        val builder = StringBuilder()
        builder.append("您的")
        if (deniedList.contains(Manifest.permission.CAMERA)) {
            builder.append("【相机】")
        }
        if (deniedList.contains(Manifest.permission.RECORD_AUDIO)) {
            builder.append("【麦克风】")
        }
        // Read and write storage denials are merged into one tag, so denying either or both adds
        // the same label once.
        if (deniedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || deniedList.contains(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            builder.append("【读写】")
        }
        builder.append("权限尚未开启，请前往【设置】开启允许")
        return builder.toString()
    }

    private fun getPermissionDeniedEnTips(deniedList: List<String>): String {
        val builder = StringBuilder()
        builder.append("Your")
        if (deniedList.contains(Manifest.permission.CAMERA)) {
            builder.append(" [Camera] ")
        }
        if (deniedList.contains(Manifest.permission.RECORD_AUDIO)) {
            builder.append(" [RECORD_AUDIO] ")
        }
        // For CAMERA and WRITE_EXTERNAL_STORAGE denied, the result is "Your [Camera]  [Read and
        // Write] permission has not been enabled…", with a double space between the tags.
        if (deniedList.contains(Manifest.permission.READ_EXTERNAL_STORAGE) || deniedList.contains(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            builder.append(" [Read and Write] ")
        }
        builder.append("permission has not been enabled, please go to [Settings] to enable it")
        return builder.toString()
    }

    companion object {
        const val TAG = "CKHomeDelegate"
    }
}
