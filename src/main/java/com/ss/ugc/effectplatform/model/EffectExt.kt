package com.ss.ugc.effectplatform.model

/**
 * The md5 the effect's file must have: its uri, or its id when it has none. Effects sharing it
 * share one file.
 */
fun Effect.expectedMd5(): String = file_url.uri?.takeIf { it.isNotBlank() } ?: id
