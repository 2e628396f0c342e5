/*
 * Shows a modal tip with a title, a message and a confirm button that dismisses it. Outside
 * touches and the back key cannot cancel it. The setters store their text and write it straight to
 * the views only after onCreate has inflated them and set created. onCreate applies any text
 * stored earlier, so the setters can be called before or after show.
 */
package com.volcengine.ckone.home.business.widget

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.volcengine.ckone.home.R

class CKOneTipsDialog @JvmOverloads constructor(
    context: Context,
    theme: Int = R.style.TransparentDialog
): AlertDialog(context, theme) {

    private lateinit var title: TextView
    private lateinit var content: TextView
    private lateinit var confirm: TextView

    /**
     * Guards the lateinit views. Touching them before onCreate would throw
     * UninitializedPropertyAccessException.
     */
    private var created = false
    private var titleString = ""
    private var contentString = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.ckone_tips_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        created = true

        title = findViewById(R.id.ckone_dialog_title)
        content = findViewById(R.id.ckone_dialog_content)
        confirm = findViewById(R.id.ckone_dialog_confirm)

        // An empty stored string keeps the layout's default text.
        if (titleString.isNotEmpty()) {
            title.text = titleString
        }
        if (contentString.isNotEmpty()) {
            content.text = contentString
        }

        confirm.setOnClickListener { dismiss() }
    }

    fun setTitle(title: String) {
        titleString = title
        if (created) {
            this.title.text = title
        }
    }

    fun setContent(content: String) {
        contentString = content
        if (created) {
            this.content.text = content
        }
    }
}
