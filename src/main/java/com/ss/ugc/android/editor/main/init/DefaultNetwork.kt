package com.ss.ugc.android.editor.main.init

import com.ss.ugc.android.editor.base.network.INetWorker

/**
 * The editor's requests, signed with the account's access key and secret key.
 */
class DefaultNetwork(val accessKey: String, val secretKey: String) : INetWorker
