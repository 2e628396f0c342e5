package com.ss.ugc.effectplatform.model

/**
 * Extra information of a batch download, handed on to the download of each of its effects.
 */
class DownloadEffectExtra
