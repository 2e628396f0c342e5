package com.ss.ugc.effectplatform.listener

import java.util.concurrent.ConcurrentHashMap

/**
 * Keeps the listeners of running tasks under the tasks' ids.
 */
class CallbackManager {
    private val listeners = ConcurrentHashMap<String, IEffectPlatformBaseListener<*>>()

    fun <T> putEffectPlatformBaseListener(taskId: String, listener: IEffectPlatformBaseListener<T>) {
        listeners[taskId] = listener
    }

    /**
     * The listener as one that takes any result; the task that stored it knows the type.
     */
    @Suppress("UNCHECKED_CAST")
    fun getEffectPlatformBaseListener(taskId: String): IEffectPlatformBaseListener<Any?>? =
        listeners[taskId] as IEffectPlatformBaseListener<Any?>?

    @Suppress("UNCHECKED_CAST")
    @JvmName("getTypedEffectPlatformBaseListener")
    fun <T> getEffectPlatformBaseListener(taskId: String): IEffectPlatformBaseListener<T>? =
        listeners[taskId] as IEffectPlatformBaseListener<T>?

    fun removeEffectPlatformBaseListener(taskId: String) {
        listeners.remove(taskId)
    }
}
