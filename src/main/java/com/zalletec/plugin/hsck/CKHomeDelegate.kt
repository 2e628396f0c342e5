/*
 * Gates the home screen's entry points (recording, duet, drafts, template flow, editor) behind a
 * chain of checks before opening each screen. Every entry first passes checkAuth. Recording, duet
 * and editor then pass checkPermissions and then checkResourceReady. Each check takes the next
 * step as a callback and runs it only on success. A failed check ends the chain with a license
 * dialog, a permission toast or a resource-copy toast. The only shared state is the lazily built
 * loading dialog shown while resources are copied.
 */
package com.zalletec.plugin.hsck

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.ServiceManager
import com.zalletec.plugin.hs.R
import com.zalletec.plugin.hsck.widget.CKOneToast
import com.volcengine.ckbase.permission.PermissionUtil
import com.volcengine.ckbase.permission.RequestPermissionBuilder
import com.volcengine.ckbase.resource.ResInitHelper
import com.volcengine.ckbase.resource.UserData
import com.volcengine.ckbase.service.ITalneNorService
import com.volcengine.ckbase.ve.VEInit
import com.volcengine.ckbase.widget.CKCommonDialog
import com.volcengine.ckbase.widget.LoadingDialog
import com.volcengine.ckone.draft.CKOneDraftActivity
import com.dalrivio.verecorder.record.preview.PreviewActivity
import com.dalrivio.verecorder.record.utils.DuetUtils
import com.ss.ugc.android.editor.main.EditorHelper
import java.util.Locale

class CKHomeDelegate(private val activity: Activity) : ICKHomeDelegate {

    /**
     * Built on the first resource copy and reused after that; being non-cancelable, a back press
     * cannot close it before the copy callback dismisses it.
     */
    private val loadingDialog: LoadingDialog by lazy {
        LoadingDialog(activity, false).also {
            it.setCancelable(false)
        }
    }

    override fun startRecord() {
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
                checkResourceReady {
                    DuetUtils.startDuet(activity)
                }
            }
        }
    }

    /**
     * Drafts need only a valid license, so no permission or resource check runs before the draft
     * list opens.
     */
    override fun startDraft() {
        checkAuth {
            activity.startActivity(Intent(activity, CKOneDraftActivity::class.java))
        }
    }

    override fun startSame() {
        checkAuth {
            // If the service is not registered or returns no intent, nothing is started and only a
            // debug log is written.
            val service = ServiceManager.getService(ITalneNorService::class.java)
            val intent = service?.getTemplateUIIntent(activity)?.apply {
                // Restricts the intent to this app's own package, so it resolves only to an
                // activity inside the app.
                setPackage(activity.packageName)
                // The template flow's result (the exported video) comes back to the page under 20001.
                activity.startActivityForResult(this, 20001)
                activity.overridePendingTransition(0, 0)
            }
            if (intent == null) {
                Log.d("sadsadasas", "剪同款未初始化---" + this@CKHomeDelegate)
            }
        }
    }

    override fun startEditor() {
        checkAuth {
            checkPermissions {
                checkResourceReady {
                    EditorHelper.startEditor(activity)
                }
            }
        }
    }

    /**
     * Treated as one set: if any entry is missing, the whole list goes to the request builder.
     */
    private val permissions = arrayOf(
        android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
        android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    private fun showAuthDialog() {
        CKCommonDialog.Builder(activity)
            .setTitle(R.string.ck_notice)
            .setContent(R.string.ck_tips_license_expired)
            .setCancelButton(R.string.ck_cancel)
            .setConfirmButton(R.string.ck_confirm)
            .show()
    }

    /**
     * With a null authAction, an authorized call does nothing; an unauthorized call shows the
     * license dialog whatever the action is.
     */
    override fun checkAuth(authAction: (() -> Unit)?) {
        if (VEInit.checkAuth()) {
            authAction?.invoke()
        } else {
            showAuthDialog()
        }
    }

    /**
     * Runs the action at once if resources are already marked ready; otherwise it copies them
     * first and runs the action only when the copy callback reports state 0.
     */
    private fun checkResourceReady(action: () -> Unit) {
        if (UserData.isResReady()) {
            action.invoke()
        } else {
            loadingDialog.show()
            ResInitHelper.copyResourceToLocal { state, _ ->
                if (state == 0) {
                    action.invoke()
                } else {
                    Toast.makeText(activity, "resource copy failed", Toast.LENGTH_SHORT).show()
                }
                // Dismissed on both outcomes, so the spinner goes away once the copy callback has
                // run.
                loadingDialog.dismiss()
            }

        }
    }

    private fun checkPermissions(action: () -> Unit) {
        if (PermissionUtil.hasPermission(activity, permissions)) {
            action.invoke()
        } else {
            // The cast requires the host activity to be a FragmentActivity whenever a permission
            // is missing; any other activity throws ClassCastException here.
            RequestPermissionBuilder(activity as FragmentActivity, permissions.toList())
                .callback { grantAll, _, deniedList ->
                    if (grantAll) {
                        action.invoke()
                    } else {
                        // Any denial cancels the action, and the toast names only the denied
                        // groups.
                        CKOneToast.show(activity, getPermissionDeniedTips(deniedList))
                    }
                }.request()
        }
    }

    private fun getPermissionDeniedTips(deniedList: List<String>): String {
        // Only the language code zh selects Chinese text, which covers every Chinese regional
        // locale; all other languages get English.
        return if (TextUtils.equals(Locale.getDefault().language, "zh")) {
            getPermissionDeniedZhTips(deniedList)
        } else {
            getPermissionDeniedEnTips(deniedList)
        }
    }

    /**
     * For deniedList [CAMERA, WRITE_EXTERNAL_STORAGE] this builds 您的【相机】【读写】权限尚未开启，请前往【设置】开启允许.
     */
    private fun getPermissionDeniedZhTips(deniedList: List<String>): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("您的")
        if (deniedList.contains(android.Manifest.permission.CAMERA)) {
            stringBuilder.append("【相机】")
        }
        if (deniedList.contains(android.Manifest.permission.RECORD_AUDIO)) {
            stringBuilder.append("【麦克风】")
        }
        // Read and write storage share one tag, appended once even when both are denied.
        if (deniedList.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            || deniedList.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            stringBuilder.append("【读写】")
        }
        stringBuilder.append("权限尚未开启，请前往【设置】开启允许")
        return stringBuilder.toString()
    }

    /**
     * Follows the Chinese builder tag for tag; for [RECORD_AUDIO] it returns Your [RECORD_AUDIO]
     * permission has not been enabled, please go to [Settings] to enable it.
     */
    private fun getPermissionDeniedEnTips(deniedList: List<String>): String {
        val stringBuilder = StringBuilder()
        stringBuilder.append("Your")
        if (deniedList.contains(android.Manifest.permission.CAMERA)) {
            stringBuilder.append(" [Camera] ")
        }
        if (deniedList.contains(android.Manifest.permission.RECORD_AUDIO)) {
            stringBuilder.append(" [RECORD_AUDIO] ")
        }
        if (deniedList.contains(android.Manifest.permission.READ_EXTERNAL_STORAGE)
            || deniedList.contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
        ) {
            stringBuilder.append(" [Read and Write] ")
        }
        stringBuilder.append("permission has not been enabled, please go to [Settings] to enable it")
        return stringBuilder.toString()
    }

    companion object {
        const val TAG = "CKHomeDelegate"
    }
}
