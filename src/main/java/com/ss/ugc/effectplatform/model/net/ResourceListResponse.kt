/*
 * The resource list reply; a status_code other than 0 makes BaseNetworkTask fail it before it
 * reaches the listener.
 */
package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.model.NetResponseChecker
import com.ss.ugc.effectplatform.model.ResourceListModel

class ResourceListResponse(
    var status_code: Int = 0,
    var message: String? = null,
    var data: ResourceListModel? = null
) : NetResponseChecker {
    override val statusCode: Int
        get() = status_code
    override val responseMessage: String?
        get() = message
}
