/*
 * On Android 8.0 (API 26) only, stops translucent or floating activities from holding a fixed
 * screen orientation, which that platform release rejects for such windows. Subclasses inherit two
 * guards. onCreate clears the orientation stored in the activity's ActivityInfo, and
 * setRequestedOrientation drops any later request. Both guards first ask, through reflection on
 * hidden platform members, whether the window theme is translucent or floating, so every other API
 * level takes the normal path.
 */
package com.talnenor.ui.cut

import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.ActivityInfo
import android.content.res.TypedArray
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

open class BaseActivity: AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The reset must run before super.onCreate, so that the cleared value is the one the
        // framework reads while creating the window.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating(this)) {
                fixOrientation(this)
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun setRequestedOrientation(requestedOrientation: Int) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            if (isTranslucentOrFloating(this)) {
                return
            }
        }
        super.setRequestedOrientation(requestedOrientation)
    }

    @SuppressLint("PrivateApi")
    private fun isTranslucentOrFloating(activity: Activity): Boolean {
        val styleableClass = Class.forName("com.android.internal.R\$styleable")
        val windowField = styleableClass.getField("Window")
        val window = windowField.get(null) as IntArray
        val array: TypedArray = activity.obtainStyledAttributes(window)
        try {
            val method =
                ActivityInfo::class.java.getMethod("isTranslucentOrFloating", TypedArray::class.java)
            method.isAccessible = true
            val result = method.invoke(null, array) as Boolean
            method.isAccessible = false
            return result
        } finally {
            array.recycle()
        }
    }

    @SuppressLint("PrivateApi", "SoonBlockedPrivateApi")
    private fun fixOrientation(activity: Activity) {
        val field = Activity::class.java.getDeclaredField("mActivityInfo")
        field.isAccessible = true
        val o = field[activity] as ActivityInfo
        o.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        field.isAccessible = false
    }

}
