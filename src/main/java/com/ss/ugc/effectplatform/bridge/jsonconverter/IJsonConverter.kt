/*
 * Factory that always returns null, so no default JSON converter exists.
 */
package com.ss.ugc.effectplatform.bridge.jsonconverter

fun createDefaultJsonConverter(): IJsonConverter? {
    return null
}
