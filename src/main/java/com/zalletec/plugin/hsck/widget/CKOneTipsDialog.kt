/*
 * Shows a tips dialog with a title, a content text and a confirm button that dismisses it. Back
 * presses and outside touches do not close it. The title and content may be set before or after
 * the dialog is created: each setter stores its string, and onCreate applies any stored, non-empty
 * strings once the views exist.
 */
package com.zalletec.plugin.hsck.widget

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.zalletec.plugin.hs.R

class CKOneTipsDialog @JvmOverloads constructor(
    context: Context,
    theme: Int = R.style.TransparentDialog
) :
    AlertDialog(context, theme) {

    private lateinit var title: TextView
    private lateinit var content: TextView
    private lateinit var confirm: TextView

    /**
     * The setters check this flag so they never touch the lateinit views before onCreate assigns
     * them.
     */
    private var created: Boolean = false

    private var titleString: String = ""
    private var contentString: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ckone_tips_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        created = true
        title = findViewById<TextView>(R.id.ckone_dialog_title)!!
        content = findViewById<TextView>(R.id.ckone_dialog_content)!!
        confirm  = findViewById<TextView>(R.id.ckone_dialog_confirm)!!

        // An empty string leaves the layout's default text in place.
        if (titleString.isNotEmpty()) {
            title.text = titleString
        }

        if (contentString.isNotEmpty()) {
            content.text = contentString
        }

        confirm.setOnClickListener {
            dismiss()
        }
    }

    fun setTitle(title: String) {
        this.titleString = title
        if (created) {
            this.title.text = title
        }
    }

    fun setContent(content: String) {
        this.contentString = content
        if (created) {
            this.content.text = content
        }
    }
}
