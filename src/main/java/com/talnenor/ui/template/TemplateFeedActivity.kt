package com.talnenor.ui.template

import android.content.Intent
import android.os.Bundle
import com.talnenor.ui.R
import com.talnenor.ui.cut.BaseActivity
import com.talnenor.ui.cut.preview.REQUEST_CODE_PICKER

/**
 * The template screen: hosts the template feed and hands the template flow's result back.
 */
class TemplateFeedActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feed_template)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.templateFeedContainer, TemplateFeedNetFragment())
                .commit()
        }
    }

    /** The picker's result (the exported video) goes back to the page that opened the templates. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_PICKER && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
            finish()
        }
    }
}
