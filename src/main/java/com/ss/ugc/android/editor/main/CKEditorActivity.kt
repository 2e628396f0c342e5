/*
 * Hosts the editor screen: it styles the system bars, closes at once when the editor SDK is not
 * initialized, installs a default UI config if none is set, and attaches one tagged editor
 * fragment that receives the sticker and music extras from the launching intent. Activity results,
 * result-listener registration and, on finish, release of the editor service are all passed to
 * that fragment.
 */
package com.ss.ugc.android.editor.main

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.ss.ugc.android.editor.base.EditorSDK
import com.ss.ugc.android.editor.base.listener.IActivityBehaviorRegistry
import com.ss.ugc.android.editor.base.listener.IActivityResultListener
import com.ss.ugc.android.editor.components.base.model.SelectedMusicInfo
import com.ss.ugc.android.editor.core.utils.DLog
import com.ss.ugc.android.editor.main.config.CKEditorUIConfig
import com.ss.ugc.android.editor.main.ui.main.CKEditorFragment

class CKEditorActivity : AppCompatActivity(), IActivityBehaviorRegistry {

  /**
   * Looks the fragment up by its tag on first read, so after recreation the restored fragment is
   * reused instead of a second one being added; it stays null until found or created.
   */
  private var ckEditorFragment: CKEditorFragment? = null
    get() {
      if (field == null) {
        field =
          supportFragmentManager.findFragmentByTag("CKEditorFragment") as? CKEditorFragment
      }
      return field
    }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    /* 状态条适配 */
    ImmersionBar.with(this).apply {
      statusBarColor(R.color.global_bg)
      navigationBarColor(R.color.ck_indicator_bar)
      fitsSystemWindows(true)
      init()
    }

    // Checked before setContentView, so a missing SDK setup ends the screen without inflating any
    // layout.
    if(!EditorSDK.getInstance().isInitialized) {
      DLog.e("EditorSDK has not initialized")
      finish()
      return
    }

    if (EditorSDK.getInstance().editorUIConfig() == null) EditorSDK.getInstance()
      .setUIConfig(CKEditorUIConfig(this))

    setContentView(R.layout.c_k_ediotr_activity)
    // Absent sticker extras become empty strings, while the music info may stay null and is passed
    // on unchanged.
    val stickerId = intent.getStringExtra("StickerId") ?: ""
    val stickerName = intent.getStringExtra("StickerName") ?: ""
    val selectMusicInfo = intent.getParcelableExtra<SelectedMusicInfo>("selectMusicInfo")
    if (ckEditorFragment == null) {
      ckEditorFragment = CKEditorFragment.newInstance().apply {
        arguments = Bundle().apply {
          putString("stickerId", stickerId)
          putString("stickerName", stickerName)
          putParcelable("selectMusicInfo", selectMusicInfo)
        }
      }

      // commitNow attaches the fragment synchronously, so the forwarding methods below can reach
      // it right after onCreate.
      supportFragmentManager.beginTransaction()
        .replace(R.id.container, ckEditorFragment!!, "CKEditorFragment")
        .commitNow()
    }
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    ckEditorFragment?.onActivityResult(requestCode, resultCode, data)
  }

  override fun registerActivityResultListener(listener: IActivityResultListener) {
    // Registration only takes effect once the fragment exists.
    ckEditorFragment?.activityResultListeners?.add(listener)
  }

  override fun unregisterActivityResultListener(listener: IActivityResultListener) {
    ckEditorFragment?.activityResultListeners?.remove(listener)
  }

  override fun finish() {
    super.finish()
    ckEditorFragment?.releaseEditorService()
  }
}
