/*
 * A Builder collects the texts and a confirm listener, and show() builds and displays the dialog.
 * onCreate then reads the builder's fields into the ck_common_dialog layout. Texts come either
 * from string resources, resolved at set time, or from plain strings.
 */
package com.volcengine.ckbase.widget

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.annotation.StringRes
import com.zalletec.plugin.hs.R

/**
 * A title (hidden when not set), a message and two buttons. Either button closes the dialog;
 * confirm first calls its listener.
 */
class CKCommonDialog private constructor(context: Context, private val builder: Builder) :
    Dialog(context, R.style.TransparentDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ck_common_dialog)
        val title = findViewById<TextView>(R.id.ck_dialog_title)
        // Only a set title changes the title view's visibility. Without one, the view keeps
        // whatever visibility the layout gives it.
        builder.title?.let {
            title.text = it
            title.visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.ck_dialog_content).text = builder.content
        val cancel = findViewById<TextView>(R.id.ck_dialog_cancel)
        // Without a set text, each button keeps the label from the layout.
        builder.cancelText?.let { cancel.text = it }
        cancel.setOnClickListener { dismiss() }
        val confirm = findViewById<TextView>(R.id.ck_dialog_confirm)
        builder.confirmText?.let { confirm.text = it }
        // The listener runs before dismiss(). With no listener set, confirm just closes the
        // dialog.
        confirm.setOnClickListener {
            builder.confirmListener?.onClick(it)
            dismiss()
        }
    }

    /**
     * Each setter returns the builder for chaining. setCancelButton and setCancelText write the
     * same field, so the later call wins; the confirm pair works the same way.
     */
    class Builder(private val context: Context) {
        internal var title: CharSequence? = null
        internal var content: CharSequence? = null
        internal var cancelText: CharSequence? = null
        internal var confirmText: CharSequence? = null
        internal var confirmListener: View.OnClickListener? = null

        fun setTitle(@StringRes title: Int) = apply { this.title = context.getString(title) }

        fun setContent(@StringRes content: Int) = apply { this.content = context.getString(content) }

        fun setCancelButton(@StringRes text: Int) = apply { cancelText = context.getString(text) }

        fun setConfirmButton(@StringRes text: Int) = apply { confirmText = context.getString(text) }

        fun setCancelText(text: String) = apply { cancelText = text }

        fun setConfirmText(text: String) = apply { confirmText = text }

        fun setConfirmListener(listener: View.OnClickListener) = apply { confirmListener = listener }

        /**
         * Construction and display happen in one step. The returned dialog lets the caller dismiss
         * it later.
         */
        fun show(): CKCommonDialog = CKCommonDialog(context, this).also { it.show() }
    }
}
