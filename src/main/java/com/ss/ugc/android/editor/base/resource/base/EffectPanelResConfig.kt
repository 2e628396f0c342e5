package com.ss.ugc.android.editor.base.resource.base

import com.ss.ugc.android.editor.base.model.ResourceCategory

/**
 * An effect panel's resources: its panel key, the resource key it loads and its category tabs.
 */
class EffectPanelResConfig(
    val panelKey: String,
    val resourceKey: String,
    val categories: List<ResourceCategory>
)
