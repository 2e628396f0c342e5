/*
 * Groups license scene names, template type codes and a prepare tag as compile-time constants.
 */
package com.talnenor.solution

class Constants {

    companion object {
        const val LICENSE_SCENES_SINGLE_TALNENOR = "single_talnenor"
        const val LICENSE_SCENES_TALNENOR_AND_EDITOR = "talnenor_and_editor"

        const val TEMPLATE_TYPE_LV = 0
        const val TEMPLATE_TYPE_NLE = 1
        const val PREPARE_TAG = "CUT_PREPARE"
    }
}
