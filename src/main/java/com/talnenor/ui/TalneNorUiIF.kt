package com.talnenor.ui

import android.content.Context
import android.content.Intent
import com.talnenor.ui.template.TemplateFeedActivity

/**
 * Entry points of the template screens.
 */
object TalneNorUiIF {
    fun createTemplateUIIntent(context: Context): Intent = Intent(context, TemplateFeedActivity::class.java)
}
