package com.talnenor.ui.init

import android.app.Application
import android.content.Context
import android.content.Intent

import com.talnenor.ui.TalneNorUiIF
import com.volcengine.ckbase.service.ITalneNorService

class TalnenorExternalServiceImpl : ITalneNorService {

    override fun getTemplateUIIntent(context: Context): Intent {
        return TalneNorUiIF.createTemplateUIIntent(context)
    }

    /**
     * Delegates all setup to ThrallTalneNorInit; this service keeps no state of its own.
     */
    override fun initTalneNor(application: Application) {
        // 剪同款初始化
        ThrallTalneNorInit.initTalneNor(application)
    }
}
