/*
 * Integer report keys for the two prepare steps, TP and TS.
 */
package com.bytedance.ies.talnenor.cut_android

object ReporterKey {
    const val KEY_TP_PREPARE = 2

    const val KEY_TS_PREPARE = 1
}
