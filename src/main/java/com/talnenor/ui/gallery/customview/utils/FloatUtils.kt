/*
 * Compares floats with an absolute tolerance of 1, so any two values less than 1 apart count as
 * equal.
 */
package com.talnenor.ui.gallery.customview.utils

/**
 * Define some helper methods for float values.
 */
internal object FloatUtils {
    fun isEqual(firstValue: Float, secondValue: Float): Boolean = Math.abs(firstValue - secondValue) < 1

    fun isGreaterThanEqual(firstValue: Float, secondValue: Float): Boolean =
        firstValue >= secondValue || isEqual(firstValue, secondValue)

    /**
     * Example: isEqual(2.0, 2.9) is true, so isGreaterThan(2.9, 2.0) is false, while
     * isGreaterThanEqual(2.0, 2.9) is true.
     */
    fun isGreaterThan(firstValue: Float, secondValue: Float): Boolean =
        firstValue > secondValue && !isEqual(firstValue, secondValue)

    fun isLessThanEqual(firstValue: Float, secondValue: Float): Boolean =
        firstValue <= secondValue || isEqual(firstValue, secondValue)

    fun isLessThan(firstValue: Float, secondValue: Float): Boolean =
        firstValue < secondValue && !isEqual(firstValue, secondValue)
}
