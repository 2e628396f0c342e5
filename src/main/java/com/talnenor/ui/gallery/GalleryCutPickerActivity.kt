/*
 * Lets the user pick device photos and videos to fill a template's replaceable media slots. In
 * template mode, prepare runs on create, keeps only the mutable media items as slots and sets the
 * view model's slot count to their number. In single mode, the slots come straight from the
 * incoming intent. The tabs and folder list are built only after PermissionActivity reports that
 * media-read permission is granted. On next, the i-th picked media fills the i-th slot: single
 * mode returns them as this activity's result, and template mode composes them and opens
 * CutPlayerActivity, whose OK result is passed back to this activity's caller.
 */
package com.talnenor.ui.gallery

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ss.android.ugc.cut_log.LogUtil
import com.ss.android.ugc.cut_ui.MediaItem
import com.ss.android.ugc.cut_ui.TextItem
import com.ss.android.ugc.cut_ui.process.CutProcessInterface
import com.ss.android.ugc.cut_ui.process.ProcessMediaData
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.talnenor.solution.TalneNorSolution
import com.talnenor.solution.source.ComposeSourceListener
import com.talnenor.solution.source.PrepareSourceListener
import com.talnenor.solution.source.SourceInfo
import com.talnenor.solution.source.TalneNorSource
import com.talnenor.solution.template.model.TemplateItem
import com.talnenor.ui.R
import com.talnenor.ui.cut.preview.CutPlayerActivity
import com.talnenor.ui.gallery.album.adapter.CategoryListAdapter
import com.talnenor.ui.gallery.album.model.MediaData
import com.talnenor.ui.gallery.data.TabFragmentPagerAdapter
import com.talnenor.ui.gallery.data.TabType
import com.talnenor.ui.gallery.viewmodel.GalleryDataViewModel
import com.talnenor.ui.gallery.viewmodel.GalleryPickerViewModel

private const val TAG = "cutui.DefaultPicker"

private const val REQUEST_COMPRESS = 1000

const val REQUEST_CODE_CLIP = 1001

const val REQUEST_CODE_TEMPLATE_PREVIEW = 1002

private const val TAG_CAMERA = "CAMERA_FRAGMENT"

/**
 * Picks the device's photos and videos for a template's replaceable slots, then prepares and
 * composes them and opens the preview. In single mode (ARG_PICKER_MODE) it picks one media for
 * the slot it is handed and returns it.
 */
class GalleryCutPickerActivity : PermissionActivity() {

    private val viewModel by lazy { ViewModelProvider(this).get(GalleryPickerViewModel::class.java) }
    /**
     * Compared against the enum's name string, so any other value or a missing extra means
     * template mode.
     */
    private val single by lazy { intent.getStringExtra(CutProcessInterface.ARG_PICKER_MODE) == CutProcessInterface.PickerMode.SINGLE.name }
    /**
     * Set only by prepare, so it stays null in single mode.
     */
    private var source: TalneNorSource? = null
    /**
     * Stays null until the slots arrive, either from the intent or from prepare's success
     * callback; next does nothing while it is null.
     */
    private var slots: List<MediaItem>? = null
    private var texts: ArrayList<TextItem>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery_cut_picker_template)
        // This is only a starting value (default 1); in template mode prepare's onSuccess replaces
        // it with the number of mutable slots.
        viewModel.slotCount = intent.getIntExtra(ARG_SLOT_COUNT, 1)
        val count = findViewById<TextView>(R.id.pickerCount)!!
        viewModel.picked.observe(this) {
            count.text = getString(R.string.talnenor_pick_count, it.size, viewModel.slotCount)
        }
        findViewById<TextView>(R.id.pickerNext)!!.setOnClickListener { next() }
        if (single) {
            slots = CutProcessInterface.getDataFromIntent(intent)?.processItems
        } else {
            prepare()
        }
        // From API 33, storage reads are split into per-media permissions, so images and video are
        // requested there and READ_EXTERNAL_STORAGE below it.
        checkPermission(
            if (Build.VERSION.SDK_INT >= 33) arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
            else arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        )
    }

    override fun onPermissionGranted() {
        val tabs = TabType.values().toList()
        val pager = findViewById<ViewPager2>(R.id.pickerPager)!!
        // One tab per TabType value, in enum order.
        pager.adapter = TabFragmentPagerAdapter(tabs, this, viewModel)
        TabLayoutMediator(findViewById<TabLayout>(R.id.pickerTabs)!!, pager) { tab, position ->
            tab.setText(tabs[position].mediaType.stringId)
        }.attach()
        // The device's folders; one picked shows only its media.
        val galleryData = ViewModelProvider(this).get(GalleryDataViewModel::class.java)
        val folders = findViewById<ListView>(R.id.categoryList)!!
        val folderTitle = findViewById<TextView>(R.id.pickerFolder)!!
        folders.adapter = CategoryListAdapter(galleryData, this)
        folderTitle.setOnClickListener { folders.visibility = if (folders.visibility == View.VISIBLE) View.GONE else View.VISIBLE }
        // The same position indexes both pathSet and disPlayPath, so those two lists must stay
        // aligned.
        folders.setOnItemClickListener { _, _, position, _ ->
            viewModel.folder.value = galleryData.pathSet[position]
            folderTitle.text = galleryData.disPlayPath[position]
            folders.visibility = View.GONE
        }
    }

    override fun onPermissionDenied() {
        // The picker closes without calling setResult, so the caller sees a cancelled result.
        finish()
    }

    /** The template's replaceable slots, from its prepared source. */
    private fun prepare() {
        // Required: the !! throws if the extra is absent; createIntent always sets it.
        val url = intent.getStringExtra(ARG_TEMPLATE_URL)!!
        // Reuses a source already held for this URL, otherwise creates one with an empty MD5 and
        // type 0 when those extras are missing.
        val source = TalneNorSolution.getTalneNorSource(url) ?: TalneNorSolution.createTalneNorSource(
            SourceInfo(url, intent.getStringExtra(ARG_TEMPLATE_MD5) ?: "", intent.getIntExtra(ARG_TEMPLATE_TYPE, 0))
        )
        this.source = source
        source.prepareSource(object : PrepareSourceListener {
            override fun onProgress(progress: Float) {}

            override fun onSuccess(mediaItemList: ArrayList<MediaItem>?, textItemList: ArrayList<TextItem>?, model: NLEModel) {
                // Fields and the LiveData-backed view model are updated on the UI thread, since
                // the callback's thread is not fixed by this code.
                runOnUiThread {
                    // For example, 5 media items of which 3 are mutable give 3 slots and a slot
                    // count of 3.
                    slots = mediaItemList?.filter { it.isMutable }
                    texts = textItemList
                    viewModel.slotCount = slots!!.size
                }
            }

            override fun onError(code: Int, message: String?) {
                LogUtil.e(TAG, "prepare failed $code $message")
                runOnUiThread { Toast.makeText(this@GalleryCutPickerActivity, R.string.talnenor_prepare_failed, Toast.LENGTH_SHORT).show() }
            }
        })
    }

    private fun next() {
        // Tapping next before prepare succeeds, or after it fails, is ignored.
        val slots = slots ?: return
        val picked = viewModel.picked.value!!
        // With 3 slots and 2 picks a toast asks for 3 and nothing proceeds.
        if (picked.size < slots.size) {
            Toast.makeText(this, getString(R.string.talnenor_pick_more, slots.size), Toast.LENGTH_SHORT).show()
            return
        }
        // Pairs by index, so slot 0 gets picked[0]; picks beyond the slot count are ignored
        // because the mapping runs over slots.
        val items = ArrayList(slots.mapIndexed { i, slot -> slot.filledWith(picked[i]) })
        if (single) {
            setResult(RESULT_OK, ProcessMediaData(items).writeToIntent(Intent()))
            finish()
            return
        }
        // Template mode only, where prepare has already assigned source.
        source!!.composeSource(items, object : ComposeSourceListener {
            override fun onProgress(progress: Int) {}

            override fun onSuccess(mediaItemList: ArrayList<MediaItem>) {
                runOnUiThread {
                    val preview = Intent(this@GalleryCutPickerActivity, CutPlayerActivity::class.java)
                        .putExtra(ARG_TEMPLATE_URL, intent.getStringExtra(ARG_TEMPLATE_URL))
                    // Text items from prepare travel along unchanged so the preview has both media
                    // and text.
                    ProcessMediaData(mediaItemList, textItems = texts).writeToIntent(preview)
                    startActivityForResult(preview, REQUEST_CODE_TEMPLATE_PREVIEW)
                }
            }

            override fun onError(code: Int, message: String?) {
                LogUtil.e(TAG, "compose failed $code $message")
                runOnUiThread { Toast.makeText(this@GalleryCutPickerActivity, R.string.talnenor_compose_failed, Toast.LENGTH_SHORT).show() }
            }
        })
    }

    private fun MediaItem.filledWith(media: MediaData) =
        copy(source = media.path, type = if (media.isVideo) MediaItem.TYPE_VIDEO else MediaItem.TYPE_PHOTO)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The preview's result (the exported video) goes back to whoever opened the picker.
        if (requestCode == REQUEST_CODE_TEMPLATE_PREVIEW && resultCode == RESULT_OK) {
            setResult(RESULT_OK, data)
            finish()
        }
    }

    companion object {
        const val ARG_TEMPLATE_URL = "template_url"
        const val ARG_TEMPLATE_MD5 = "template_md5"
        const val ARG_TEMPLATE_TYPE = "template_type"
        const val ARG_SLOT_COUNT = "slot_count"

        /**
         * The template's fragment count seeds the slot count until prepare replaces it.
         */
        fun createIntent(context: Context, item: TemplateItem): Intent = Intent(context, GalleryCutPickerActivity::class.java)
            .putExtra(ARG_TEMPLATE_URL, item.templateUrl)
            .putExtra(ARG_TEMPLATE_MD5, item.md5)
            .putExtra(ARG_TEMPLATE_TYPE, item.template_type)
            .putExtra(ARG_SLOT_COUNT, item.fragmentCount)
    }
}
