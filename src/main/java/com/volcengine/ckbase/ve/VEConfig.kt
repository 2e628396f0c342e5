package com.volcengine.ckbase.ve

/**
 * What the video SDK needs at init: the licence file and its working folder.
 */
class VEConfig(val licensePath: String, val workspace: String)
