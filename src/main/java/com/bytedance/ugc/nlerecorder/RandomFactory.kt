package com.bytedance.ugc.nlerecorder

import java.util.Random

// Supplies a new Random on each call
private object RandomFactory : () -> Random {
    /**
     * Each call builds a new instance; none is shared between callers.
     */
    override fun invoke(): Random = Random()
}
