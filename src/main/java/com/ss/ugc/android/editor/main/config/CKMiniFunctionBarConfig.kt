package com.ss.ugc.android.editor.main.config

/**
 * The function bar of the "Mini" product.
 */
class CKMiniFunctionBarConfig : CKFunctionBarConfig()
