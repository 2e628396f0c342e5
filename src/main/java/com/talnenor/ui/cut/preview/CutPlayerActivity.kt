package com.talnenor.ui.cut.preview

private const val TAG = "cut.CutPlayerActivity"

/**
 * Distinct codes let result handling tell which flow returned.
 */
const val REQUEST_CODE_PICKER = 1000

const val REQUEST_CODE_REPLACE = 1001

const val REQUEST_CODE_CLIP = 1002

const val REQUEST_CODE_NEXT = 1003
