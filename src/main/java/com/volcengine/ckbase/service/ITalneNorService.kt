package com.volcengine.ckbase.service

import android.app.Application
import android.content.Context
import android.content.Intent
import com.bytedance.news.common.service.manager.IService

interface ITalneNorService : IService {
    /** The intent that opens the template screens, or null when they are not there. */
    fun getTemplateUIIntent(context: Context): Intent?

    fun initTalneNor(application: Application)
}
