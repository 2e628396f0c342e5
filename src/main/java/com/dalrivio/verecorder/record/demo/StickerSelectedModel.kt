/*
 * Groups a chosen sticker's file, display title and identifier.
 */
package com.dalrivio.verecorder.record.demo

import java.io.File

data class StickerSelectedModel(val file: File, val title: String, val stickerId: String)
