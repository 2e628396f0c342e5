/*
 * Checks that the video SDK's authorisation stays refused after init, even with a licence file
 * present at the default config's licence path.
 */
package com.volcengine.ckbase.ve

import com.volcengine.ckbase.CKGlobalConstant
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VEInitBaseTest {

    @Test
    fun checkAuthRefusesWhileTheLicenceCheckRefuses() {
        val app = RuntimeEnvironment.getApplication()
        // Set before the default config is built, so the licence path written below is the one
        // that init is expected to use.
        CKGlobalConstant.setVeLicensePath("ve.licbag")
        // a licence file in place does not get past the video SDK's own check
        File(VEInit.getDefaultVEConfig(app).licensePath).apply {
            parentFile!!.mkdirs()
            writeText("licence")
        }

        VEInit.init(app)

        // The file exists, yet checkAuth still gives false.
        assertFalse(VEInit.checkAuth())
    }
}
