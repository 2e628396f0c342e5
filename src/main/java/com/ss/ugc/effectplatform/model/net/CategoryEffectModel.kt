package com.ss.ugc.effectplatform.model.net

import com.ss.ugc.effectplatform.model.Effect

/**
 * The effects of one panel category: bound effects, a collection, one single effect and effects
 * that come with a video.
 */
class CategoryEffectModel(
    var bind_effects: List<Effect>? = null,
    var collection: List<Effect>? = null,
    var effects: Effect? = null,
    var effect_with_video_url: EffectWithVideoUrl? = null,
    var effect_with_video_url_list: List<EffectWithVideoUrl>? = null
) {
    class EffectWithVideoUrl(
        var effect: Effect? = null,
        var video_url: String? = null
    )
}
