/*
 * Implements ITemplateService over the activity's editing session from ContextProvider.get, which
 * initialises the editor core on first use and attaches the session to the activity. A restore
 * replaces the session's model with the template JSON and hands back the engine's error code. The
 * cover path is stored in the model's "template_cover_path" extra, so it is saved with the model.
 * Entering the setting page only posts true on the "CKEditorActivityNext" bus channel, and saving
 * does nothing.
 */
package com.ss.ugc.android.editor.components.template

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLEError
import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.ss.ugc.android.editor.components.base.api.ITemplateService
import com.ss.ugc.android.editor.components.base.topfunctionbar.TopFunctionBarController
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.getNLEModel
import com.ss.ugc.android.editor.core.restoreDraft
import com.ss.ugc.android.editor.core.utils.LiveDataBus

/**
 * Opens a template's model in the editor. There is no template setting page: entering it goes on
 * to the export, as the screen does without one.
 */
@ServiceImpl
class TemplateService : ITemplateService {
    override fun restoreTemplate(activity: FragmentActivity, nleModelJson: String): NLEError =
        ContextProvider.get(activity).restoreDraft(nleModelJson)

    /**
     * postValue hands the value to the main thread later, so this may be called from any thread,
     * and observers see it after the call returns.
     */
    override fun boostTemplateSettingFragment(activity: FragmentActivity, topFunctionBar: TopFunctionBarController) {
        LiveDataBus.getInstance().with("CKEditorActivityNext", Boolean::class.java).postValue(true)
    }

    override fun isShowTemplateSetting(activity: FragmentActivity): Boolean = false

    override fun saveTemplateSetting(activity: FragmentActivity, topFunctionBar: TopFunctionBarController) {}

    override fun updateCover(activity: FragmentActivity, coverPath: String) {
        ContextProvider.get(activity).getNLEModel().setExtra(EXTRA_TEMPLATE_COVER, coverPath)
    }

    companion object {
        const val EXTRA_TEMPLATE_COVER = "template_cover_path"
    }
}
