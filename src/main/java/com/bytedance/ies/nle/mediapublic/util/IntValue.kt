/*
 * Wraps a single Int as an immutable value with data-class equality.
 */
package com.bytedance.ies.nle.mediapublic.util

data class IntValue(val value: Int)
