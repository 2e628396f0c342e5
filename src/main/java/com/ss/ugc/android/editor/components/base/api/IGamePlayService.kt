package com.ss.ugc.android.editor.components.base.api

import androidx.fragment.app.FragmentActivity
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.news.common.service.manager.IService
import com.ss.ugc.android.editor.base.resource.ResourceType
import com.ss.ugc.android.editor.bottom.IFunctionBarController

/**
 * Game plays (3D, silky speed) on slots: their function bar items and the slots they are on.
 */
interface IGamePlayService : IService {
    fun addFunctionHandler(activity: FragmentActivity, controller: IFunctionBarController)

    /** The game play on [slot]; null when none. */
    fun getApplyGamePlayType(slot: NLETrackSlot): ResourceType.GamePlayType?

    fun onSlotSplit(activity: FragmentActivity, slot: NLETrackSlot)

    /** Removes what the game play of the deleted [slot] left. */
    fun tryClearGamePlay(activity: FragmentActivity, slot: NLETrackSlot)
}
