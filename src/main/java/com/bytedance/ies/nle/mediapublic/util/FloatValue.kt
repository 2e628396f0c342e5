/*
 * Wraps a single Float as an immutable value with data-class equality.
 */
package com.bytedance.ies.nle.mediapublic.util

data class FloatValue(val value: Float)
