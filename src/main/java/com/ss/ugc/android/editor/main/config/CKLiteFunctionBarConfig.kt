package com.ss.ugc.android.editor.main.config

/**
 * The function bar of the "Lite" product.
 */
class CKLiteFunctionBarConfig : CKFunctionBarConfig()
