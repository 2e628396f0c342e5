/*
 * Checks the common dialog built as the licence-expired notice. The content and confirm texts come
 * from the given string resources. Confirm runs its listener once and dismisses the dialog. Cancel
 * dismisses it without running the listener.
 */
package com.volcengine.ckbase.widget

import android.app.Activity
import android.widget.TextView
import com.zalletec.plugin.hs.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class CKCommonDialogBaseTest {

    /**
     * JUnit makes a new test-class instance for each test, so each test gets its own started
     * activity and dialog.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * Returns the dialog after show(), so tests can look up its views and check whether it is
     * showing.
     */
    private fun licenceDialog(onConfirm: () -> Unit) = CKCommonDialog.Builder(activity)
        .setTitle(R.string.ck_notice)
        .setContent(R.string.ck_tips_license_expired)
        .setCancelButton(R.string.ck_cancel)
        .setConfirmButton(R.string.ck_confirm)
        .setConfirmListener { onConfirm() }
        .show()

    @Test
    fun confirmRunsTheListenerAndCloses() {
        var confirmed = 0
        val dialog = licenceDialog { confirmed++ }
        assertEquals(activity.getString(R.string.ck_tips_license_expired),
            dialog.findViewById<TextView>(R.id.ck_dialog_content).text.toString())
        assertEquals(activity.getString(R.string.ck_confirm),
            dialog.findViewById<TextView>(R.id.ck_dialog_confirm).text.toString())

        // Idling afterwards lets a dismissal posted to the main looper finish before isShowing is
        // read.
        dialog.findViewById<TextView>(R.id.ck_dialog_confirm).performClick()
        ShadowLooper.idleMainLooper()

        // Exactly one run: the listener is not called twice for a single click.
        assertEquals(1, confirmed)
        assertFalse(dialog.isShowing)
    }

    @Test
    fun cancelClosesWithoutConfirming() {
        var confirmed = 0
        val dialog = licenceDialog { confirmed++ }
        assertTrue(dialog.isShowing)

        dialog.findViewById<TextView>(R.id.ck_dialog_cancel).performClick()
        ShadowLooper.idleMainLooper()

        // Cancel must not reach the confirm listener.
        assertEquals(0, confirmed)
        assertFalse(dialog.isShowing)
    }
}
