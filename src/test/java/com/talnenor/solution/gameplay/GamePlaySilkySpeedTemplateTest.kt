/*
 * Checks GamePlaySilkySpeedTask on a model whose main track tags slot m1 with the SILKY_SPEED
 * gameplay and links it through origin_slot to the pre-gameplay slot, which is kept on a track
 * marked processor_origin. The task returns the picked items in their input order. The tagged
 * item's source is swapped for an export under game_play_cache/silky_speed, while the untagged
 * item keeps its own source. A second run, with the export folder blocked by a plain file, shows
 * that a failed export leaves the picked source in place.
 */
package com.talnenor.solution.gameplay

import com.bytedance.ies.nle.editor_jni.NLEAutoFillFrame
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAutoFillFrame
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.talnenor.solution.AuthorityConfig
import com.talnenor.solution.EffectFetcherConfig
import com.talnenor.solution.TalneNorSolution
import com.ss.android.ugc.cut_ui.MediaItem
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GamePlaySilkySpeedTemplateTest {

    @get:Rule
    val tmp = TemporaryFolder()

    @Test
    fun aSilkySpeedSlotGetsThePickedVideoExportedAgain() {
        // The solution is set up first. The licence path names a file in the temporary folder that
        // the test never writes.
        TalneNorSolution.init(
            RuntimeEnvironment.getApplication(),
            AuthorityConfig.Builder().licensePath(File(tmp.root, "none.licbag").path).audioAppKey("k").audioToken("t").build(),
            null,
            EffectFetcherConfig.Builder().host("http://localhost:1").effectLitPath("/api/Cvck/effect_list").build()
        )
        // the slot as the template had it before the gameplay, kept on the processor's origin track
        val origin = NLETrackSlot().apply {
            // The origin slot runs from 0 to 1 s and carries an auto-fill frame as well as its
            // video.
            endTime = 1_000_000L
            autoFillFrame = NLEAutoFillFrame().apply { segment = NLESegmentAutoFillFrame() }
            mainSegment = NLESegmentVideo().apply {
                avFile = NLEResourceAV().apply { resourceFile = "origin.mp4"; resourceType = NLEResType.VIDEO }
            }
        }
        val model = NLEModel().apply {
            addTrack(NLETrack().apply {
                setExtra("processor_origin", "true")
                addSlot(origin)
            })
            addTrack(NLETrack().apply {
                mainTrack = true
                trackType = NLETrackType.VIDEO
                // Only m1 gets a gameplay type. m2's empty string skips both extras, so m2 has no
                // origin link.
                listOf("m1" to "SILKY_SPEED", "m2" to "").forEachIndexed { i, (id, gamePlay) ->
                    addSlot(NLETrackSlot().apply {
                        startTime = i * 1_000_000L
                        endTime = (i + 1) * 1_000_000L
                        if (gamePlay.isNotEmpty()) {
                            setExtra("processor_game_play_type", gamePlay)
                            setExtra("origin_slot", origin.uuid)
                        }
                        mainSegment = NLESegmentVideo().apply {
                            avFile = NLEResourceAV().apply { resourceFile = "t.mp4"; resourceType = NLEResType.VIDEO }
                            setExtra("material_id", id)
                            setExtra("is_mutable", "true")
                        }
                    })
                }
            })
        }
        // The bytes are (index × 3) truncated to a byte, so index 99 gives 297, which is stored as
        // 41. Because the pattern is not constant, the comparison below would catch a truncated or
        // shifted copy.
        val picked = File(tmp.root, "picked.mp4").apply { writeBytes(ByteArray(100) { (it * 3).toByte() }) }
        val items = arrayListOf(
            MediaItem(materialId = "m1", source = picked.path, isMutable = true),
            MediaItem(materialId = "m2", source = picked.path, isMutable = true)
        )

        // run is a suspending function, so the test blocks on it. The results keep the order of
        // items, with m1 at index 0 and m2 at index 1.
        val result = runBlocking { GamePlaySilkySpeedTask().run(model, items) }

        assertEquals(picked.path, result[1].source)
        val exported = File(result[0].source)
        assertTrue(exported.path, exported.path.contains("game_play_cache/silky_speed"))
        // With these inputs, the exported file holds exactly the bytes of the picked file.
        assertArrayEquals(picked.readBytes(), exported.readBytes())

        // a pick whose export fails (the output folder is taken by a file) keeps its own source
        exported.parentFile!!.deleteRecursively()
        exported.parentFile!!.writeText("")
        // Only m1 is passed, so the single result belongs to the tagged slot.
        val failed = runBlocking { GamePlaySilkySpeedTask().run(model, arrayListOf(MediaItem(materialId = "m1", source = picked.path, isMutable = true))) }
        assertEquals(picked.path, failed[0].source)
    }
}
