/*
 * Hands out increasing ids starting at 1, each mapped to a new controller in a concurrent map. A
 * controller stays until onDestroy removes and releases it.
 */
package com.ss.ugc.android.editor.bottom.functionbar

import androidx.fragment.app.FragmentActivity
import com.bytedance.news.common.service.manager.annotation.ServiceImpl
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.bottom.IFunctionBarController
import com.ss.ugc.android.editor.components.base.api.IFunctionBarService
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Makes a FunctionBarController per screen, by id.
 */
@ServiceImpl
class FunctionBarService : IFunctionBarService {
    private val controllers = ConcurrentHashMap<Int, FunctionBarController>()
    private val nextId = AtomicInteger(0)

    override fun init(
        activity: FragmentActivity,
        config: EditorConfig.IFunctionBarConfig,
        barContainerId: Int,
        panelContainerId: Int
    ): Int {
        // Ids are never reused, so a stale id finds nothing after onDestroy.
        val id = nextId.incrementAndGet()
        controllers[id] = FunctionBarController(activity, config, barContainerId, panelContainerId)
        return id
    }

    override fun getFuncBarController(serviceId: Int): IFunctionBarController? = controllers[serviceId]

    /**
     * An activity may hold several controllers. The one with the highest id, the latest made, is
     * returned, or null when there is none.
     */
    override fun getFuncBarController(activity: FragmentActivity): IFunctionBarController? =
        controllers.entries.filter { it.value.activity === activity }.maxByOrNull { it.key }?.value

    override fun onDestroy(serviceId: Int) {
        // Unknown or already destroyed ids are ignored.
        controllers.remove(serviceId)?.release()
    }
}
