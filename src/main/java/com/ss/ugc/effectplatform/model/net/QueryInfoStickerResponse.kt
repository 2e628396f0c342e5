/*
 * An info-sticker page reply. Its status fields back NetResponseChecker, and checkValue separates
 * a successful status from a reply that carries no page.
 */
package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.model.Effect
import com.ss.ugc.effectplatform.model.NetResponseChecker

/**
 * One page of an info-sticker panel.
 */
class QueryInfoStickerResponse(
    var status_code: Int = 0,
    var message: String? = null,
    var data: Data? = null
) : NetResponseChecker {
    override val statusCode: Int
        get() = status_code
    override val responseMessage: String?
        get() = message

    /**
     * True when the reply carries a page.
     */
    fun checkValue(): Boolean = data != null

    /**
     * cursor and has_more default to 0 and false when the reply leaves them out.
     */
    class Data(
        var effects: List<Effect>? = null,
        var collection: List<Effect>? = null,
        var version: String? = null,
        var cursor: Int = 0,
        var has_more: Boolean = false
    )
}
