package com.dalrivio.verecorder.record.demo

import android.content.Context
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.volcengine.ck.res.bean.ComposerItem
import com.volcengine.ck.res.bean.ComposerNode

/**
 * The beauty panel's state: the tabs ItemGetPresenter describes and the composer nodes they turn
 * on, each at its default intensity (ZALLETECCameraValue, through ItemGetPresenter).
 */
class PreviewEffectViewModel : ViewModel() {
    val tabs = ItemGetPresenter().items
    private val composerNodeList = ArrayList<ComposerNode>()

    /**
     * Collects every button that names a node: a plain button's own node, and for a button with
     * options the chosen option's node at the button's default (activeType).
     */
    fun buildComposerNodeList() {
        composerNodeList.clear()
        for (tab in tabs) for (item in tab.items) {
            if (item.hasChild()) {
                item.children.firstOrNull { it.isSelected && it.node.node.isNotEmpty() }?.let {
                    composerNodeList.add(ComposerNode(it.node.id, it.node.node, it.node.key, item.node.activeType))
                }
            } else if (item.node.id >= 0 && item.node.node.isNotEmpty()) {
                composerNodeList.add(item.node)
            }
        }
    }

    fun getComposerNodeList(): List<ComposerNode> = composerNodeList

    /** The node paths to load, each once. */
    fun generateComposerNodes(): Array<String> = composerNodeList.map { it.node }.distinct().toTypedArray()

    /** The first tab's buttons, as the panel lists them. */
    fun panelItems(): List<ComposerItem> = tabs.firstOrNull()?.items.orEmpty()
}

fun getPreviewEffectViewModel(context: Context): PreviewEffectViewModel =
    ViewModelProvider(context as FragmentActivity)[PreviewEffectViewModel::class.java]
