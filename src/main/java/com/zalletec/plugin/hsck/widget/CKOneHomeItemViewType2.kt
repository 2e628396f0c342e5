/*
 * Builds a horizontal LinearLayout row from XML attributes, made of a name, an optional corner tag
 * and a bottom button. The init block reads every attribute and recycles the array, then sets the
 * orientation, inflates the layout into this view and binds each value to its child view. Nothing
 * in the class changes these views after construction.
 */
package com.zalletec.plugin.hsck.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zalletec.plugin.hs.R

class CKOneHomeItemViewType2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        val array = context.obtainStyledAttributes(
            attrs,
            R.styleable.CKOneHomeItemViewType2
        )

        val name: String?
        val tag: Drawable?
        val buttonStr:String?
        val buttonBg:Drawable?
        val textColor:Int
        // A missing name or button text becomes an empty string, so the views never receive null
        // text.
        try {
            //标题
            name = array.getString(R.styleable.CKOneHomeItemViewType2_item_name) ?: ""
            //右上角角标，不输入则隐藏
            tag = array.getDrawable(R.styleable.CKOneHomeItemViewType2_item_tag)

            //底部按钮文字
            buttonStr = array.getString(R.styleable.CKOneHomeItemViewType2_button_text) ?: ""

            //底部按钮背景
            buttonBg = array.getDrawable(R.styleable.CKOneHomeItemViewType2_button_bg)

            //底部按钮文字颜色
            textColor = array.getColor(R.styleable.CKOneHomeItemViewType2_button_text_color, Color.WHITE)

        } finally {
            array.recycle()
        }
        // The row is set to horizontal before the children are inflated into it.
        orientation = LinearLayout.HORIZONTAL
        View.inflate(context, R.layout.ckone_home_item_view_type2, this)

        val nameTxt = findViewById<TextView>(R.id.home_item_name)
        nameTxt.text = name

        val tagObj = findViewById<View>(R.id.home_item_tag)
        // When a tag drawable is given, the tag view is shown with that drawable as its
        // background; otherwise it is set to GONE, so it takes no space.
        tag?.let {
            tagObj.visibility = View.VISIBLE
            tagObj.background = it
        } ?: run {
            tagObj.visibility = View.GONE
        }

        val buttonTxt  = findViewById<TextView>(R.id.home_item_button)
        // The button's background is replaced only when one is supplied; otherwise it keeps the
        // background from the layout.
        if (buttonBg != null) {
            buttonTxt.background = buttonBg
        }
        buttonTxt.text = buttonStr
        // The text color falls back to Color.WHITE when the attribute is not set.
        buttonTxt.setTextColor(textColor)

    }
}
