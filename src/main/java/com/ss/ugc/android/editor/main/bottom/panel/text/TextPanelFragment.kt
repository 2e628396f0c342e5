package com.ss.ugc.android.editor.main.bottom.panel.text

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.bytedance.news.common.service.manager.ServiceManager
import com.ss.ugc.android.editor.base.fragment.BasePanelFragment
import com.ss.ugc.android.editor.base.fragment.FragmentHelper
import com.ss.ugc.android.editor.components.base.texteditor.ICKStyleTextEditor
import com.ss.ugc.android.editor.main.R

/**
 * The text panel: a field holding the text to edit (empty for a new one) and a confirm button that
 * hands the typed text on and closes the panel. It closes, too, when the text editor is told to hide.
 */
class TextPanelFragment : BasePanelFragment() {
    private var title = ""
    private var content = ""
    private var onDone: ((String) -> Unit)? = null
    private val hide: () -> Unit = { FragmentHelper().closeFragment(this) }

    override fun getContentViewLayoutId(): Int = R.layout.btm_panel_text

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPanelName(title)
        val input = view.findViewById<EditText>(R.id.etPanelText).apply { setText(content) }
        view.findViewById<View>(R.id.btnPanelTextDone).setOnClickListener {
            onDone?.invoke(input.text.toString())
            FragmentHelper().closeFragment(this)
        }
        ServiceManager.getService(ICKStyleTextEditor::class.java)?.addOnHideListener(hide)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        ServiceManager.getService(ICKStyleTextEditor::class.java)?.removeOnHideListener(hide)
    }

    companion object {
        fun newInstance(title: String, text: String, onDone: (String) -> Unit) =
            TextPanelFragment().apply {
                this.title = title
                this.content = text
                this.onDone = onDone
            }
    }
}
