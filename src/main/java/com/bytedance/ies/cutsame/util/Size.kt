/*
 * A width and height pair with value equality and copy.
 */
package com.bytedance.ies.cutsame.util

data class Size(val width: Int, val height: Int)
