package com.talnenor.ui

import android.content.Context
import com.bytedance.ies.talnenor.util.SharedPreferencesUtils

/**
 * The template and effect server settings.
 */
object ApiUtil {
    /** Base url of the template server (and the effect list); LocalTemplateServer's default port. */
    var host: String = "http://localhost:18091/"

    /** The order id saved under ORDER_ID_KEY, empty when none was saved. */
    fun getOrderId(context: Context): String {
        SharedPreferencesUtils.init(context)
        return SharedPreferencesUtils.getStringData(SharedPreferencesUtils.ORDER_ID_KEY)
    }
}
