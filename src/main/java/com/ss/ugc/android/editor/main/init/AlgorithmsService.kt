package com.ss.ugc.android.editor.main.init

import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.ss.ugc.android.editor.components.base.api.IAlgorithmsService

/**
 * The algorithms service at the host setting [host] (LocalAlgorithmsServer's default port).
 */
@ServiceImpl
class AlgorithmsService : IAlgorithmsService {
    override val aiServiceHost: String
        get() = host

    override val aI_SERVICE_PATH: String = "/api/algorithm/process"

    companion object {
        @JvmStatic
        var host: String = "http://localhost:18093"
    }
}
