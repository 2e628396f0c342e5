/*
 * An Exception that carries a message and an optional cause.
 */
package com.bytedance.ies.talnenor.cut_android

class TemplateException(message: String, cause: Throwable?) : Exception(message, cause)
