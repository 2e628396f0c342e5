package com.ss.ugc.android.editor.main.config

import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.functions.IFunctionManager
import com.ss.ugc.android.editor.main.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FunctionBarConfigEditorTest {
    private val config = CKFunctionBarConfig()

    /** The bar's tree: the root list plus a main-track "cut" menu holding the split-audio entry. */
    private val cut = FunctionItem.Builder().type("cut").children(
        listOf(FunctionItem.Builder().title(R.string.ck_split_audio).type("type_split_audio").build())
    ).build()
    private val manager = object : IFunctionManager {
        val all = config.createFunctionItemList() + cut
        override fun findFuncItemByType(type: String): FunctionItem? = find(all, type)
        private fun find(items: List<FunctionItem>, type: String): FunctionItem? =
            items.firstNotNullOfOrNull { if (it.type == type) it else find(it.children, type) }
        override fun updateFuncItem(type: String, update: (FunctionItem) -> Unit) {
            findFuncItemByType(type)?.let(update)
        }
    }

    private fun track(type: NLETrackType, main: Boolean = false) = NLETrack().apply {
        extraTrackType = type
        mainTrack = main
    }

    private fun slot(segment: NLESegmentAudio, resType: NLEResType) = NLETrackSlot().apply {
        mainSegment = segment.apply { setAVFile(NLEResourceAV().apply { resourceType = resType }) }
    }

    @Test
    fun rootBarOffersAudioTextFilterStickerAndRatio() {
        assertEquals(listOf("audio", "text_sticker", "filter", "sticker", "ratio"), config.createFunctionItemList().map { it.type })
    }

    @Test
    fun mainTrackClipOpensTheCutMenuWithTheSplitAudioTitleItsStateNeeds() {
        val clip = slot(NLESegmentVideo(), NLEResType.VIDEO).apply { setExtra("kNLEAudioExtracted", "1") }

        val menu = config.onTrackSelected(track(NLETrackType.VIDEO, main = true), clip, manager)

        assertSame(cut, menu)
        assertEquals(R.string.ck_reset_audio, cut.children.single().title)
    }

    @Test
    fun overlayClipMenuSwitchesToTheMainTrackAndBelongsToTheOverlay() {
        val menu = config.onTrackSelected(track(NLETrackType.VIDEO), slot(NLESegmentVideo(), NLEResType.VIDEO), manager)!!

        assertEquals("type_pip_selected", menu.type)
        assertTrue(menu.children.any { it.type == "type_cut_switch_to_main" })
        assertTrue(menu.children.all { it.parent === menu })
        assertTrue(config.shouldInterceptToRoot(menu))
    }

    @Test
    fun voiceChangeIsOfferedOnlyForRecordedOrExtractedSound() {
        val music = config.onTrackSelected(track(NLETrackType.AUDIO), slot(NLESegmentAudio(), NLEResType.AUDIO), manager)!!
        val record = config.onTrackSelected(track(NLETrackType.AUDIO), slot(NLESegmentAudio(), NLEResType.RECORD), manager)!!

        assertEquals("audio_selected", music.type)
        assertFalse(music.children.first { it.type == "type_recording_change_voice" }.enable)
        assertTrue(record.children.first { it.type == "type_recording_change_voice" }.enable)
    }
}
