package com.talnenor.ui.gallery

private const val TAG = "cutui.DefaultPicker"

/**
 * Result codes in this file stay distinct: 1000, 1001, 1002.
 */
private const val REQUEST_COMPRESS = 1000

const val REQUEST_CODE_CLIP = 1001

const val REQUEST_CODE_TEMPLATE_PREVIEW = 1002

private const val TAG_CAMERA = "CAMERA_FRAGMENT"
