package com.volcengine.ck.res.bean

/**
 * A recorder filter: display name, filter file path and icon.
 */
data class FilterItem(val name: String, val path: String, val icon: String)
