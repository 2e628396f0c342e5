// Stand-in for the template SDK's player settings (com.bytedance.ies.cutsameconsumer.templatemodel):
// whether a player prepares as soon as it has data, and whether its preview loops.
package com.bytedance.ies.cutsameconsumer.templatemodel

class VeConfig {
    var autoPrepare: Boolean = true
}

class VideoPreviewConfig {
    var loop: Boolean = true
}
