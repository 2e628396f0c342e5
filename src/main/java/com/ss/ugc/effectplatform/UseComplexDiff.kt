/*
 * Holds one process-wide mutable switch, enableComplexDiff, which starts enabled.
 */
package com.ss.ugc.effectplatform

object UseComplexDiff {
    var enableComplexDiff = true
}
