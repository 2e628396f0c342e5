/*
 * Selects between domestic and overseas production environments.
 */
package com.talnenor.ui

enum class Environment {
    /**
     * 国内环境
     */
    PRODUCT_CN,

    /**
     * 海外环境
     */
    PRODUCT_OVER_SEA
}
