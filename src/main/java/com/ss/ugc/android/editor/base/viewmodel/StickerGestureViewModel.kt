package com.ss.ugc.android.editor.base.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The sticker gestures on the preview; coverMode while they act on the cover.
 */
class StickerGestureViewModel : ViewModel() {
    var coverMode = false
}
