package com.ss.ugc.android.editor.components.base.api

import com.bytedance.news.common.service.manager.IService

/**
 * The algorithms service (beat tracking, AI matting): requests go to [aiServiceHost] +
 * [aI_SERVICE_PATH].
 */
interface IAlgorithmsService : IService {
    val aiServiceHost: String

    @Suppress("PropertyName")
    val aI_SERVICE_PATH: String
}
