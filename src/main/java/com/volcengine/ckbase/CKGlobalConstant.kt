package com.volcengine.ckbase

/**
 * Keys, tokens and paths the host hands over at init; the editor, the video SDK set-up and the
 * template solution read them back.
 */
object CKGlobalConstant {

    private var appName = ""

    private var subtitleAppId = ""

    private var subtitleToken = ""

    /**
     * File name of the video SDK licence, relative to the app's "license" folder.
     */
    var veLicensePath = ""
        private set

    var veAppKey = ""
        private set

    var veToken = ""
        private set

    var volcAccessKey = ""
        private set

    var volcSecretKey = ""
        private set

    fun setAppName(name: String) {
        appName = name
    }

    fun setVeLicensePath(path: String) {
        veLicensePath = path
    }

    fun setVeAppKey(key: String) {
        veAppKey = key
    }

    fun setVeToken(token: String) {
        veToken = token
    }

    fun setVolcAccessKey(key: String) {
        volcAccessKey = key
    }

    fun setVolcSecretKey(key: String) {
        volcSecretKey = key
    }

    fun setSubtitleAppId(id: String) {
        subtitleAppId = id
    }

    fun setSubtitleToken(token: String) {
        subtitleToken = token
    }
}
