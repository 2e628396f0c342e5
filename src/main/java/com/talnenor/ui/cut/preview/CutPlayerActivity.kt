/*
 * Hosts template playback: the intent's process data seeds the player, the group tables in
 * RelationVideoGroup and a horizontal strip of numbered slots for the mutable items. Slot buttons
 * open the picker or the clip screen with a single item. Their results swap media in both the
 * player and items, matched by materialId. Next saves the player's model data to a cache file and
 * passes the editor's result back to this activity's caller.
 */
package com.talnenor.ui.cut.preview

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.process.CutProcessInterface
import com.ss.android.ugc.cut_ui.process.ProcessMediaData
import com.ss.ugc.android.editor.main.EditorHelper
import com.talnenor.solution.TalneNorSolution
import com.talnenor.solution.player.TalneNorPlayer
import com.talnenor.ui.R
import com.talnenor.ui.cut.BaseActivity
import com.talnenor.ui.gallery.GalleryCutPickerActivity
import java.io.File

private const val TAG = "cut.CutPlayerActivity"

/**
 * onActivityResult routes results by these request codes, and replace and clip share one handling
 * branch.
 */
const val REQUEST_CODE_PICKER = 1000

const val REQUEST_CODE_REPLACE = 1001

const val REQUEST_CODE_CLIP = 1002

const val REQUEST_CODE_NEXT = 1003

/**
 * Plays a template composed with the picked media. Each replaceable slot can be replaced (the
 * picker in single mode) or clipped (the app's clip screen, when one is registered); next opens
 * the editor with the template's NLE data (import type 5) and hands its result (the exported
 * video) back.
 */
class CutPlayerActivity : BaseActivity() {

    private lateinit var player: TalneNorPlayer
    /**
     * Current media list. Results overwrite its entries in place, so later slot clicks send the
     * newest version of an item.
     */
    private lateinit var items: ArrayList<MediaItem>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cut_player_template)
        // The intent must carry both the process data and the template URL extra, and either one
        // missing throws here.
        val data = CutProcessInterface.getDataFromIntent(intent)!!
        items = data.processItems
        // This must run before the adapter is built, because binding reads group ids and colors
        // from these tables.
        RelationVideoGroup.init(items)
        player = TalneNorSolution.createTalneNorPlayer(
            findViewById<SurfaceView>(R.id.playerSurface)!!,
            intent.getStringExtra(GalleryCutPickerActivity.ARG_TEMPLATE_URL)!!
        )
        player.preparePlay(items, data.textItems)
        player.start()
        findViewById<RecyclerView>(R.id.playerSlots)!!.apply {
            layoutManager = LinearLayoutManager(this@CutPlayerActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = SlotAdapter()
        }
        findViewById<View>(R.id.playerNext)!!.setOnClickListener { next() }
    }

    private fun replace(item: MediaItem) {
        val intent = Intent(this, GalleryCutPickerActivity::class.java)
            .putExtra(CutProcessInterface.ARG_PICKER_MODE, CutProcessInterface.PickerMode.SINGLE.name)
        startActivityForResult(ProcessMediaData(arrayListOf(item)).writeToIntent(intent), REQUEST_CODE_REPLACE)
    }

    private fun clip(item: MediaItem) {
        // createIntent may return null, for example when no clip screen is registered, and then
        // the tap does nothing.
        CutProcessInterface.createIntent(this, ProcessMediaData(arrayListOf(item)), CutProcessInterface.INTERFACE_CLIP)
            ?.let { startActivityForResult(it, REQUEST_CODE_CLIP) }
    }

    private fun next() {
        player.pause()
        // The timestamp in the file name keeps each saved model distinct. The file URI goes to the
        // editor as its NLE data, with from-type 5.
        val nleData = File(cacheDir, "template_${System.currentTimeMillis()}.json").apply { writeText(player.getModelData()) }
        val intent = Intent(EditorHelper.ACTION_EDITOR)
            .setPackage(packageName)
            .putExtra("extra_key_from_type", 5)
            .putExtra("extra_key_nle_data", Uri.fromFile(nleData))
        startActivityForResult(intent, REQUEST_CODE_NEXT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results, and results without data, are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) return
        when (requestCode) {
            REQUEST_CODE_REPLACE, REQUEST_CODE_CLIP -> CutProcessInterface.getDataFromIntent(data)?.processItems?.forEach { item ->
                player.updateMedia(item.materialId, item)
                // An item whose materialId is not in items still goes to the player, but the list
                // stays unchanged because index -1 is skipped.
                items.indexOfFirst { it.materialId == item.materialId }.takeIf { it >= 0 }?.let { items[it] = item }
            }
            REQUEST_CODE_NEXT -> {
                // Hands the editor's result intent, which carries the exported video, straight
                // back to whoever started this screen.
                setResult(RESULT_OK, data)
                finish()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        player.release()
    }

    private inner class SlotAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Snapshot of the mutable items, taken once when the adapter is created and not refreshed
         * after a replace.
         */
        private val slots = items.filter { it.isMutable }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_cut_player_slot_template, parent, false)
        ) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val slot = slots[position]
            holder.itemView.findViewById<TextView>(R.id.slotIndex)!!.apply {
                text = (position + 1).toString()
                if (RelationVideoGroup.getIdGroup(slot.materialId) != NO_GROUP) setTextColor(RelationVideoGroup.getIdColor(slot.materialId))
            }
            // Looks up the current entry in items by materialId, so a replaced clip is sent
            // instead of the stale snapshot.
            holder.itemView.findViewById<View>(R.id.slotReplace)!!.setOnClickListener { replace(items.firstOrNull { it.materialId == slot.materialId } ?: slot) }
            holder.itemView.findViewById<View>(R.id.slotClip)!!.setOnClickListener { clip(items.firstOrNull { it.materialId == slot.materialId } ?: slot) }
        }

        override fun getItemCount() = slots.size
    }
}
