package com.bytedance.news.common.service.plugin

/**
 * The implementation of one service as its proxy names it, in internal-name form: className, and
 * for a factory method its name, owner and descriptor (null when the constructor is used). path is
 * the jar or class file that held the proxy.
 */
data class ServiceImplInfo(
    val className: String,
    val constructorName: String?,
    val owner: String?,
    val desc: String?,
    val path: String
)
