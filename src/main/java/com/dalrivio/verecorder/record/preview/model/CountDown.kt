package com.dalrivio.verecorder.record.preview.model

import androidx.annotation.DrawableRes

/** A countdown choice: seconds to wait before recording and the icon the delay button shows. */
data class CountDown(@JvmField val delay: Int, @JvmField @DrawableRes val res: Int)
