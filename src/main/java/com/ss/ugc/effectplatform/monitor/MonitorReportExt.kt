package com.ss.ugc.effectplatform.monitor

import com.ss.ugc.effectplatform.EffectConfig

/**
 * Reports a panel info request: status 0 when [success], 1 otherwise, with the app, the panel
 * and [extra] (e.g. duration, from_cache).
 */
fun IMonitorReport.mobPanelInfo(success: Boolean, effectConfig: EffectConfig, panel: String, extra: Map<String, Any?>) {
    monitorStatusRate(
        "effect_platform_panel_info",
        if (success) 0 else 1,
        mapOf(
            "app_id" to effectConfig.appID,
            "access_key" to effectConfig.accessKey,
            "panel" to panel
        ) + extra
    )
}
