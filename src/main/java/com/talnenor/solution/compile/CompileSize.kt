package com.talnenor.solution.compile

/**
 * A class for compile size
 * @param width compile video width
 * @param height compile video height
 */
data class CompileSize(val width: Int, val height: Int)
