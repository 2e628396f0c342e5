package com.volcengine.ckbase

/**
 * App-wide switches the host sets once at start-up (HuoShanModule.init) and the editor reads.
 */
object CKAppConfig {

    var isOverSea = false

    /**
     * "Standard", "Lite" or "Mini"; the editor picks its function bar from it.
     */
    private var productType = "Standard"

    fun setProductType(type: String) {
        productType = type
    }

    fun getProductType(): String = productType
}
