/*
 * Hosts the recording preview screen: it reads duet settings from the launch intent into a shared
 * PreviewViewModel, mounts PreviewFragment, and puts the template button behind a license check.
 * The screen closes with RESULT_OK in two ways: when a compile-done JSON event arrives on
 * LiveDataBus, or when the editor it started with request 20001 returns. Media picked under
 * request 5000 is passed on to that editor, so a picker result leads to the editor result and then
 * to this activity's own result.
 */
package com.dalrivio.verecorder.record.preview

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.gyf.immersionbar.ImmersionBar
import com.ss.ugc.android.editor.components.base.ActivityResultLauncher
import com.ss.ugc.android.editor.core.utils.GsonUtil
import com.ss.ugc.android.editor.core.utils.LiveDataBus
import com.ss.ugc.android.editor.core.utils.clickWithTrigger
import com.bytedance.news.common.service.manager.ServiceManager
import com.dalrivio.verecorder.R
import com.dalrivio.verecorder.record.PreviewFragment
import com.dalrivio.verecorder.record.demo.PreviewViewModel
import com.dalrivio.verecorder.record.demo.getPreviewViewModel
import com.dalrivio.verecorder.record.demo.struct.DuetConfig
import com.dalrivio.verecorder.record.event.CKRecordEvent
import com.dalrivio.verecorder.record.preview.model.VideoCompileDoneModel
import com.volcengine.ckbase.ve.VEInit
import com.volcengine.ckbase.widget.CKCommonDialog
import com.volcengine.ckbase.service.ITalneNorService

class PreviewActivity : AppCompatActivity() {
    private val previewFragment: PreviewFragment by lazy {
        PreviewFragment.newInstance()
    }
    companion object {

        private const val TAG = "PreviewActivity"

        /**
         * Starts this screen for a result with request code 30001; a null bundle starts it with no
         * extras, so isDuet falls back to false.
         */
        fun startPreviewActivity(activity: Activity, bundle: Bundle?) {
            Intent(activity, PreviewActivity::class.java).also {
                bundle?.apply {
                    it.putExtras(this)
                }
                activity.startActivityForResult(it, 30001)
            }
        }
    }
    private lateinit var previewViewModel: PreviewViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ImmersionBar.with(this@PreviewActivity)
            .statusBarColor(R.color.black).statusBarDarkFont(false).fitsSystemWindows(true).init()
        setContentView(R.layout.recorder_activity_preview)
        val isDuet = intent.getBooleanExtra("isDuet", false)
        val duetVideoPath = intent.getStringExtra("duetVideoPath")
        val duetAudioPath = intent.getStringExtra("duetAudioPath")
        previewViewModel = getPreviewViewModel(this)
        if (isDuet) {
            // When isDuet is true, both duetVideoPath and duetAudioPath must be present, as the !!
            // casts throw otherwise.
            previewViewModel.duetConfig = DuetConfig(duetVideoPath!!, duetAudioPath!!)
        } else {
            // A non-duet launch clears any duet config left on the shared view model.
            previewViewModel.duetConfig = null
        }
        // Adds the fragment only when none with TAG is attached, so a repeated call does not stack
        // a duplicate; commitNow attaches it before onCreate returns.
        if (supportFragmentManager.findFragmentByTag(TAG) == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.preview_content, previewFragment, TAG).commitNowAllowingStateLoss()
        }

        findViewById<TextView>(R.id.talneNor).clickWithTrigger {
            // Opens the template screen only if the license check passes; if the service or its
            // intent is null, only a log line is written.
            checkAuth {
                (ServiceManager.getService(ITalneNorService::class.java)
                    ?.getTemplateUIIntent(this))?.let { intent ->
                    intent.setPackage(packageName)
                    startActivity(intent)
                    (this as? Activity)?.overridePendingTransition(0, 0)
                } ?: let {
                    Log.d("sadsadasas", "剪同款未初始化---$this")
                }
            }
        }


        // The observer is tied to this activity's lifecycle; each payload is JSON for
        // VideoCompileDoneModel, and a payload that parses to null is ignored.
        LiveDataBus.getInstance().with("onVideoCompileDone", String::class.java)
            .observe(this) {
                Log.d("sadsadasas", "sadasd-onVideoCompileDone->${it}")
                GsonUtil.fromJson(it, VideoCompileDoneModel::class.java)?.let { model ->
                    Intent().apply {
                        putExtra("extra_compile_video_path", model.path)
                        putExtra("COVER_PATH", model.cover)
                        putExtra("draftId", model.draftId)
                        this.putExtra("stickerId", model.stickerId)
                        this.putExtra("stickerName", model.stickerName)
                        // The extras are set before finish, so the caller of startPreviewActivity
                        // receives the path, cover, draft id and sticker fields.
                        setResult(RESULT_OK, this)
                        finish()
                        Log.d("sadsadasas", "sadasd-RESULT_OK了->$model")
                    }
                }
            }
    }


    /**
     * The action runs only when VEInit.checkAuth passes; with a null authAction a passing check
     * does nothing, and a failing one still shows the dialog.
     */
    fun checkAuth(authAction: (() -> Unit)? = null) {
        if (VEInit.checkAuth()) {
            authAction?.invoke()
        } else {
            showAuthDialog()
        }
    }

    private fun showAuthDialog() {
        // Only the title, content and button labels are set; no click action is attached here.
        CKCommonDialog.Builder(this)
            .setTitle(R.string.ck_notice)
            .setContent(R.string.ck_tips_license_expired)
            .setCancelButton(R.string.ck_cancel)
            .setConfirmButton(R.string.ck_confirm)
            .show()
    }

    override fun onSaveInstanceState(outState: Bundle) {}


    override fun onBackPressed() {
        // The fragment handles back first; the activity closes only when backPressed returns
        // false.
        if (!previewFragment.backPressed()) {
            super.onBackPressed()
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Log.d("sadsadasas", "sadasd-onActivityResult->${requestCode}")
        Log.d("sadsadasas", "sadasd-onActivityResult->${data}")
        when (requestCode) {
            5000 -> {
                val selectedList =
                    ActivityResultLauncher.parseIntentData(this, data)
                // An empty selection, such as a cancelled picker, starts nothing.
                if (selectedList.isNotEmpty()) {
                    Intent().also { _intent ->
                        _intent.setPackage(packageName)
                        _intent.action = "record_sdk_action_ve"
                        _intent.putExtra("extra_key_from_type", 2)
                        val _list = mutableListOf<String>()
                        // A lone video becomes media type 3 with event argument 1; anything else,
                        // for example one photo or two videos, sends every path as type 1 with
                        // argument 0.
                        if (selectedList.size == 1 && selectedList[0].isVideo) {
                            _list.add(selectedList[0].path)
                            _intent.putExtra("extra_media_type", 3)
                            CKRecordEvent.goEditorEvent(1, "720P")
                        } else {
                            selectedList.map { m ->
                                _list.add(m.path)
                            }
                            _intent.putExtra("extra_media_type", 1)
                            CKRecordEvent.goEditorEvent(0, "720P")
                        }
                        _intent.putStringArrayListExtra("extra_video_path", ArrayList(_list))
                        startActivityForResult(_intent, 20001)
                    }
                }
            }
            // The editor's result intent is passed on unchanged, with RESULT_OK whatever
            // resultCode it returned.
            20001 -> {
                setResult(RESULT_OK, data)
                finish()
            }

        }
    }


}
