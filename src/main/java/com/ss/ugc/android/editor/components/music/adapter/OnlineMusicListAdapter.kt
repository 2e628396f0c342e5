package com.ss.ugc.android.editor.components.music.adapter

import com.ss.ugc.android.editor.base.data.MusicItem
import com.ss.ugc.android.editor.base.listener.IItemClickListener
import com.ss.ugc.android.editor.base.network.IScrollRequest
import com.ss.ugc.android.editor.components.music.BaseMusicListAdapter
import com.ss.ugc.android.editor.components.music.MusicItemViewConfig
import com.ss.ugc.android.editor.components.music.tools.MusicDownloader

/**
 * Online music: a picked row is reported to [itemClickListener], scrolled into view, downloaded
 * and previewed; its "use" button hands the music to [onUseMusic].
 */
class OnlineMusicListAdapter(
    config: MusicItemViewConfig,
    private val itemClickListener: IItemClickListener<MusicItem>,
    private val scrollRequest: IScrollRequest,
    private val onUseMusic: (MusicItem) -> Unit
) : BaseMusicListAdapter(config) {

    override fun onPicked(item: MusicItem, position: Int) {
        itemClickListener.onItemClick(item, position)
        scrollRequest.requestScroll(position)
        MusicDownloader.download(item) { path ->
            if (path != null) playPreview(position, path)
        }
    }

    override fun onUse(item: MusicItem) {
        onUseMusic(item)
    }
}
