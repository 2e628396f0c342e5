package com.talnenor.ui.template

import android.os.Bundle
import com.talnenor.ui.R
import com.talnenor.ui.cut.BaseActivity

/**
 * The template screen: hosts the template feed.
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
}
