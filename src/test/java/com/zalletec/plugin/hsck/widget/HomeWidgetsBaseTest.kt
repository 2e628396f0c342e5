/*
 * Checks the two home item views built straight from attribute sets. A type-1 item marked disabled
 * shows its name with its title in the dimmed white_30 colour. A type-2 item given no tag drawable
 * hides its corner tag but still shows its button text.
 */
package com.zalletec.plugin.hsck.widget

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zalletec.plugin.hs.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HomeWidgetsBaseTest {

    /**
     * A started activity is the context for inflating each item view.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    @Test
    fun disabledItemDimsItsTitle() {
        // Robolectric builds a real AttributeSet from the app's own attrs, as inflating from
        // layout XML would.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.name, "Record")
            .addAttribute(R.attr.item_enable, "false")
            .build()

        // Built through the two-argument constructor, so the item reads these attributes itself.
        val item = CKOneHomeItemViewType1(activity, attrs)

        val title = item.findViewById<TextView>(R.id.home_item_title)
        assertEquals("Record", title.text.toString())
        // Disabled gives the dimmed white_30 colour, not the normal title colour.
        assertEquals(ContextCompat.getColor(activity, R.color.white_30), title.currentTextColor)
    }

    @Test
    fun cornerTagHiddenWithoutADrawable() {
        // No tag drawable attribute is given, which is the case under test.
        val attrs = Robolectric.buildAttributeSet()
            .addAttribute(R.attr.item_name, "Drafts")
            .addAttribute(R.attr.button_text, "Open")
            .build()

        val item = CKOneHomeItemViewType2(activity, attrs)

        // With no drawable, the tag is GONE rather than INVISIBLE, so it takes no space.
        assertEquals(View.GONE, item.findViewById<View>(R.id.home_item_tag).visibility)
        assertEquals("Open", item.findViewById<TextView>(R.id.home_item_button).text.toString())
    }
}
