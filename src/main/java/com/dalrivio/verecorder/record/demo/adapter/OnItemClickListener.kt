package com.dalrivio.verecorder.record.demo.adapter

import com.volcengine.ck.res.bean.ComposerItem

/** A tap on a beauty / makeup button (EffectButtonViewRVAdapter). */
interface OnItemClickListener {
    fun onItemClick(item: ComposerItem, position: Int)
}
