package com.bytedance.creativex.mediaimport.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bytedance.creativex.mediaimport.R

/** The empty page of a media list; [bindText] sets its hint. */
fun mediaEmptyView(parent: ViewGroup, bindText: (TextView) -> Unit): View =
    LayoutInflater.from(parent.context).inflate(R.layout.creativex_media_empty, parent, false).also {
        bindText(it.findViewById(R.id.media_empty_text))
    }
