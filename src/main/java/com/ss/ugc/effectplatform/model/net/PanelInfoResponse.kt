/*
 * The panel info reply. Besides the status check, it can report whether a panel came back and
 * whether every effect found in the panel passes signature verification.
 */
package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.extension.verifySign
import com.ss.ugc.effectplatform.model.NetResponseChecker
import com.ss.ugc.effectplatform.model.PanelInfoModel

class PanelInfoResponse(
    var status_code: Int = 0,
    var message: String? = null,
    var data: PanelInfoModel? = null
) : NetResponseChecker {
    override val statusCode: Int
        get() = status_code
    override val responseMessage: String?
        get() = message

    /**
     * True when the reply carries a panel.
     */
    fun checkValue(): Boolean = data != null

    /**
     * True when every effect of the panel carries a valid signature.
     */
    fun verifySign(): Boolean {
        // A reply without data fails verification.
        val panel = data ?: return false
        val category = panel.category_effects
        // Collects the front, rear, single and video effects that are present, then adds the
        // bound, collection and video-list effects; any null part adds nothing.
        val effects = listOfNotNull(panel.front_effect, panel.rear_effect, category?.effects, category?.effect_with_video_url?.effect) +
            category?.bind_effects.orEmpty() + category?.collection.orEmpty() +
            category?.effect_with_video_url_list.orEmpty().mapNotNull { it.effect }
        // all is true on an empty list, so a panel that holds no effects passes.
        return effects.all { it.verifySign() }
    }
}
