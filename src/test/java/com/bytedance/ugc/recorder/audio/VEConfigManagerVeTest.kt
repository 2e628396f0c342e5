package com.bytedance.ugc.recorder.audio

import com.ss.android.dalrivio.VEUserConfig.ConfigID
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test

class VEConfigManagerVeTest {

    @Test
    fun dependentLimitsStayInOrder() {
        val config = VEConfigManager.getConfig()
        val free = config.getValue(ConfigID.ConfigID_MaxSoftwareFreeReaderCount) as Int
        val max = config.getValue(ConfigID.ConfigID_MaxSoftwareVideoReaderCount) as Int
        assertTrue("free readers $free must stay below $max", free < max)
        val clean = config.getValue(ConfigID.ConfigID_TexturePoolCleanCount) as Int
        val pool = config.getValue(ConfigID.ConfigID_MaxTexturePoolCount) as Int
        assertTrue("clean count $clean must sit below the pool cap $pool", clean < pool)
        assertEquals(1, config.getValue(ConfigID.ConfigID_UseNewEngineEffectOpt))
        // each call builds a fresh config
        assertNotSame(config, VEConfigManager.getConfig())
    }
}
