/*
 * Shows music items as rows and keeps a single looping MediaPlayer for the selected row. A tap
 * marks the row selected through select, which stops any preview and redraws the old and new rows,
 * and then passes it to onPicked. The subclass later calls playPreview with a file path, and
 * playback starts only if that row is still selected. selectedPosition and playingPath decide each
 * row's icon, wave and use button in onBindViewHolder, so each change to them is followed by a
 * notify call.
 */
package com.ss.ugc.android.editor.components.music

import android.media.MediaPlayer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ss.ugc.android.editor.base.data.MusicItem
import com.ss.ugc.android.editor.components.R
import com.ss.ugc.android.editor.components.music.widget.MusicInfoProvider
import com.ss.ugc.android.editor.components.music.widget.MusicWavePreview
import com.ss.ugc.android.editor.core.utils.FileUtil

/**
 * A music list: title, author and length of each piece; the picked row shows its wave (when
 * [config] enables it) and a "use" button, and plays the music as a preview once its file is
 * there ([onPicked] fetches it).
 */
abstract class BaseMusicListAdapter(protected val config: MusicItemViewConfig) :
    RecyclerView.Adapter<BaseMusicListAdapter.MusicViewHolder>() {

    /**
     * Row positions index straight into this list.
     */
    private val items = ArrayList<MusicItem>()
    var hasMore = false
        private set
    var selectedPosition = RecyclerView.NO_POSITION
        private set
    /**
     * Non-null only while player was started for the selected row; binding reads selected plus
     * non-null as playing.
     */
    private var playingPath: String? = null
    private var player: MediaPlayer? = null

    class MusicViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.music_item_icon)
        val title: TextView = view.findViewById(R.id.music_item_title)
        val author: TextView = view.findViewById(R.id.music_item_author)
        val duration: TextView = view.findViewById(R.id.music_item_duration)
        val wave: MusicWavePreview = view.findViewById(R.id.music_item_wave)
        val use: TextView = view.findViewById(R.id.music_item_use)
    }

    fun getItem(position: Int): MusicItem? = items.getOrNull(position)

    fun setHasMore(more: Boolean) {
        hasMore = more
    }

    /**
     * Only the new range is announced: 20 rows followed by 20 more inserts positions 20 to 39.
     */
    fun append(list: List<MusicItem>) {
        val start = items.size
        items.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }

    fun clear() {
        // The preview is stopped first so no player keeps running for rows that are about to go.
        stopPreview()
        selectedPosition = RecyclerView.NO_POSITION
        items.clear()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MusicViewHolder =
        MusicViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.music_list_item, parent, false))

    override fun onBindViewHolder(holder: MusicViewHolder, position: Int) {
        val item = items[position]
        val selected = position == selectedPosition
        // Only the selected row can show as playing, because playingPath belongs to it alone.
        val playing = selected && playingPath != null
        holder.title.text = item.title
        holder.author.text = item.author
        holder.duration.text = FileUtil.stringForTime(item.duration)
        holder.icon.visibility = if (playing && config.hideIconWhenPlayMusic) View.GONE else View.VISIBLE
        holder.icon.setImageResource(
            if (playing && config.usePlayIcon) R.drawable.editor_component_music_item_playing else config.placeHolderDrawable
        )
        holder.use.visibility = if (selected) View.VISIBLE else View.GONE
        holder.wave.visibility = if (playing && config.enableMusicWave) View.VISIBLE else View.GONE
        if (playing && config.enableMusicWave) {
            // The wave is read from playingPath, which is non-null here because playing requires
            // it.
            holder.wave.setWaveData(MusicInfoProvider.getMusicInfo(playingPath!!)?.musicWaveData)
        }
        holder.itemView.setOnClickListener {
            // The position is read at click time, not captured at bind, because appends or clear
            // can shift rows; NO_POSITION means a layout is pending, so the tap is ignored.
            val at = holder.bindingAdapterPosition
            if (at == RecyclerView.NO_POSITION) return@setOnClickListener
            select(at)
            onPicked(items[at], at)
        }
        holder.use.setOnClickListener {
            val at = holder.bindingAdapterPosition
            if (at != RecyclerView.NO_POSITION) onUse(items[at])
        }
    }

    /**
     * Changing the selection always ends the current preview; both the old and new rows are
     * redrawn so the use button and icon move.
     */
    private fun select(position: Int) {
        val old = selectedPosition
        stopPreview()
        selectedPosition = position
        if (old != RecyclerView.NO_POSITION) notifyItemChanged(old)
        notifyItemChanged(position)
    }

    /** Plays [path] as the preview of the picked row at [position]. */
    protected fun playPreview(position: Int, path: String) {
        // A download can finish after the user has picked another row; in that case the path is
        // dropped.
        if (position != selectedPosition) return
        stopPreview()
        playingPath = path
        // prepare runs synchronously, so a bad file or data source fails inside this try.
        try {
            val mp = MediaPlayer()
            player = mp
            mp.apply {
                setDataSource(path)
                isLooping = true
                prepare()
                start()
            }
        } catch (e: Exception) {
            // On failure the half-built player is released and both fields are reset, so the row
            // binds as not playing.
            player?.release()
            player = null
            playingPath = null
        }
        // Redraws the row so it shows the playing state, or the idle state after a failure.
        notifyItemChanged(position)
    }

    fun stopPreview() {
        player?.run {
            try {
                // stop can throw IllegalStateException in some player states; it is ignored so
                // release still runs.
                stop()
            } catch (e: IllegalStateException) {
            }
            release()
        }
        player = null
        playingPath = null
    }

    /** A row was picked: fetch its music and preview it. */
    protected abstract fun onPicked(item: MusicItem, position: Int)

    /** The picked music's "use" button. */
    protected abstract fun onUse(item: MusicItem)
}
