/*
 * Checks that two string resources resolve: the effect API host must start with "http", and the
 * file-not-found message must not be empty.
 */
package com.renbetor.publish

import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PinnedResourceIdsTest {

    @Test
    fun checkedInIdsResolveInTheResourceApk() {
        val context = RuntimeEnvironment.getApplication()
        assertTrue(context.getString(R.string.effect_api_host).startsWith("http"))
        assertTrue(context.getString(R.string.talnenor_file_not_found).isNotEmpty())
    }
}
