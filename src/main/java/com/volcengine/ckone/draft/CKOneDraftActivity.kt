/*
 * onResume reloads the list through loadDrafts(). That asks the editor's draft manager for its
 * drafts, sorts them newest first, and refreshes both the adapter and the empty view. The adapter
 * binds straight from the shared drafts list. A row tap hands the draft's uuid to the editor, and
 * the delete button goes through a CKCommonDialog before deleting and reloading. Activity results
 * are passed on to a CKHomeDelegate.
 */
package com.volcengine.ckone.draft

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.draft.DraftItem
import com.ss.ugc.android.editor.core.draft.IDraftHelper
import com.ss.ugc.android.editor.main.EditorHelper
import com.volcengine.ckbase.widget.CKCommonDialog
import com.volcengine.ckone.home.CKHomeDelegate
import com.zalletec.plugin.hs.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The editor's drafts, newest first: a tap opens one in the editor, the delete button removes it
 * after a confirmation.
 */
class CKOneDraftActivity : FragmentActivity() {

    /**
     * This is lazy, so ContextProvider is first read in onResume, after the activity exists.
     */
    private val draftManager: IDraftHelper by lazy { ContextProvider.get(this).draftManager }

    /**
     * The adapter indexes this list directly, so it is refilled in place and each change is
     * followed by a notify call.
     */
    private val drafts = mutableListOf<DraftItem>()

    private val adapter = DraftAdapter()

    private lateinit var emptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ckone_activity_draft)
        emptyView = findViewById(R.id.ckone_draft_empty)
        findViewById<RecyclerView>(R.id.ckone_draft_list).also {
            it.layoutManager = LinearLayoutManager(this)
            it.adapter = adapter
        }
    }

    /**
     * Reloaded on every return, so a draft the editor has just saved shows up.
     */
    override fun onResume() {
        super.onResume()
        loadDrafts()
    }

    /** The editor's export from a draft is scanned and previewed as on the home page. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        CKHomeDelegate(this).onActivityResult(requestCode, resultCode, data)
    }

    private fun loadDrafts() {
        draftManager.onInitDraft()
        drafts.clear()
        // Larger updateTime comes first: a draft saved at 2000 is listed above one at 1000. The
        // sort is stable, so equal times keep the manager's order.
        drafts.addAll(draftManager.onGetDrafts().sortedByDescending { it.updateTime })
        // A full refresh is used because the whole list was replaced.
        adapter.notifyDataSetChanged()
        // The empty view is shown exactly when no drafts remain.
        emptyView.visibility = if (drafts.isEmpty()) View.VISIBLE else View.GONE
    }

    private fun confirmDelete(draft: DraftItem) {
        CKCommonDialog.Builder(this)
            .setContent(R.string.ck_draft_delete_tips)
            .setCancelButton(R.string.ck_cancel)
            .setConfirmButton(R.string.ck_confirm)
            .setConfirmListener {
                // The draft is removed by uuid, then the list is reloaded. That re-sorts the list
                // and updates the empty view.
                draftManager.onDeleteDraft(draft.uuid)
                loadDrafts()
            }
            .show()
    }

    private inner class DraftAdapter : RecyclerView.Adapter<DraftHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DraftHolder {
            return DraftHolder(LayoutInflater.from(parent.context).inflate(R.layout.ckone_item_draft, parent, false))
        }

        override fun onBindViewHolder(holder: DraftHolder, position: Int) {
            val draft = drafts[position]
            // Glide.with(view) ties the load to this view, so a recycled holder gets the new
            // draft's cover.
            Glide.with(holder.cover).load(draft.icon).into(holder.cover)
            // The text is built from the duration as m:ss and the update time as local date and
            // minute. updateTime is treated as epoch milliseconds.
            holder.info.text = getString(
                R.string.ck_draft_info,
                formatDuration(draft.duration),
                SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date(draft.updateTime))
            )
            holder.itemView.setOnClickListener {
                // The editor is opened by uuid. On return, onResume reloads the list, so edits
                // show up.
                EditorHelper.onEditorWithDraftID(this@CKOneDraftActivity, draft.uuid)
            }
            // The listener captures the draft bound to this row. Rebinding the holder replaces it.
            holder.delete.setOnClickListener { confirmDelete(draft) }
        }

        override fun getItemCount(): Int = drafts.size
    }

    private class DraftHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: ImageView = view.findViewById(R.id.ckone_draft_cover)
        val info: TextView = view.findViewById(R.id.ckone_draft_info)
        val delete: View = view.findViewById(R.id.ckone_draft_delete)
    }

    companion object {
        /**
         * The editor's total duration (milliseconds) as m:ss.
         */
        fun formatDuration(durationMs: Long): String {
            // Integer division drops the partial second. For example, 125999 ms becomes 125 s,
            // giving "2:05".
            val seconds = durationMs / 1000
            // Minutes are not capped at 59: 3725000 ms gives "62:05".
            return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60)
        }
    }
}
