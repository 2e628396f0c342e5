/*
 * Checks the permission request builder against Robolectric's permission shadows, for the camera
 * and microphone together. If both are granted beforehand, the callback answers with everything
 * granted and no system prompt is raised. Otherwise the request goes to the activity, and nothing
 * is answered until the activity's result arrives. That result is then split into granted and
 * denied lists, keeping the requested order.
 */
package com.volcengine.ckbase.permission

import android.Manifest
import android.content.pm.PackageManager
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PermissionBaseTest {

    /**
     * The order matters: granted and denied lists are compared with equals against this list and
     * its elements.
     */
    private val permissions = listOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)

    /**
     * Holds the callback's three arguments so each test can assert on them after the request.
     */
    private class Answer(val all: Boolean, val granted: List<String>, val denied: List<String>)

    @Test
    fun grantedUpFrontAnswersAtOnceWithoutPrompt() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Robolectric starts with every permission denied; granting both through the shadow
        // application makes hasPermission true below.
        shadowOf(activity.application).grantPermissions(*permissions.toTypedArray())
        assertTrue(PermissionUtil.hasPermission(activity, permissions.toTypedArray()))
        var answer: Answer? = null

        RequestPermissionBuilder(activity, permissions).callback { all, granted, denied ->
            answer = Answer(all, granted, denied)
        }.request()
        // Runs anything posted to the main looper, so an answer that is delivered asynchronously
        // still arrives before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        // A null last request shows that no system prompt was raised when everything was already
        // granted.
        assertNull(shadowOf(activity).lastRequestedPermission)
        assertTrue(answer!!.all)
        assertEquals(permissions, answer!!.granted)
        assertTrue(answer!!.denied.isEmpty())
    }

    @Test
    fun userAnswerSplitsGrantedFromDenied() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Nothing is granted here, so request() has to go through the system prompt.
        assertFalse(PermissionUtil.hasPermission(activity, permissions.toTypedArray()))
        var answer: Answer? = null

        RequestPermissionBuilder(activity, permissions).callback { all, granted, denied ->
            answer = Answer(all, granted, denied)
        }.request()
        // Both permissions are asked for in one request, in the listed order, and no answer is
        // given until the result comes back.
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(permissions, asked.requestedPermissions.toList())
        assertNull(answer)
        // the user allows the camera and refuses the microphone
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        // The result is handed to the activity with the request's own code, so it reaches whatever
        // made the request. The answer is then expected straight away, without idling the looper.
        activity.onRequestPermissionsResult(
            asked.requestCode, asked.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED)
        )

        // With one of the two refused, all is false: camera in granted, microphone in denied.
        assertFalse(answer!!.all)
        assertEquals(listOf(Manifest.permission.CAMERA), answer!!.granted)
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), answer!!.denied)
    }
}
