package com.ss.ugc.android.editor.components.base.api

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEError
import com.bytedance.news.common.service.manager.IService
import com.ss.ugc.android.editor.components.base.topfunctionbar.TopFunctionBarController

/**
 * Templates in the editor: a template's model opened for editing, and the template setting shown
 * from the top bar.
 */
interface ITemplateService : IService {
    /** Loads the template model [nleModelJson] into the screen's editing session. */
    fun restoreTemplate(activity: FragmentActivity, nleModelJson: String): NLEError

    fun boostTemplateSettingFragment(activity: FragmentActivity, topFunctionBar: TopFunctionBarController)

    fun isShowTemplateSetting(activity: FragmentActivity): Boolean

    fun saveTemplateSetting(activity: FragmentActivity, topFunctionBar: TopFunctionBarController)

    /** The template's cover is now the picture at [coverPath]. */
    fun updateCover(activity: FragmentActivity, coverPath: String)
}
