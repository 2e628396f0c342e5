package com.ss.ugc.android.editor.components.base.api

import androidx.fragment.app.FragmentActivity
import android.content.Intent
import com.bytedance.news.common.service.manager.IService

/**
 * The crop page: applies its result to the selected slot.
 */
interface IVideoCropService : IService {
    fun processCropResult(activity: FragmentActivity, data: Intent)
}
