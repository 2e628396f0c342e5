/*
 * Result of freezeFrame: applied, or no slot was selected.
 */
package com.ss.ugc.android.editor.core.api.params

enum class StateCode {
    SUCCESS,
    NOT_SELECT_SLOT
}
