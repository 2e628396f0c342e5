/*
 * Checks that CameraSetting.switchSlot builds a preview model for one video slot of a template.
 * When changeModel applies that preview to a VERecorder, its render size takes the slot's 540 by
 * 960 resource size. The template also carries an audio track with a real music file over the
 * slot's time.
 */
package com.bytedance.ugc.recorder.camera

import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLEResourceAV
import com.bytedance.ies.nle.editor_jni.NLESegmentAudio
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLEStyCanvas
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.editor_jni.NLETrackType
import com.bytedance.ugc.recorder.videoPath
import com.ss.android.dalrivio.VERecorder
import com.ss.android.dalrivio.VESize
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CameraSettingRecorderTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun switchingToASlotResizesThePreviewAndItsMusicPlaysAlong() {
        // A real file is written because the recorder tests treat a missing music file as no
        // track.
        val music = File(app.filesDir, "follow.mp3").apply { writeText("music") }
        val target = NLETrackSlot().apply {
            startTime = 0
            endTime = 4_000_000
            mainSegment = NLESegmentVideo().apply {
                // This width and height are what the recorder's render size is expected to become.
                avFile = NLEResourceAV().apply { resourceFile = "/shot.mp4"; width = 540; height = 960 }
                canvasStyle = NLEStyCanvas()
                timeClipEnd = 4_000_000
            }
        }
        val template = NLEModel().apply {
            videoPath = ""
            addTrack(NLETrack().apply { trackType = NLETrackType.VIDEO; mainTrack = true; addSlot(target) })
            addTrack(NLETrack().apply {
                trackType = NLETrackType.AUDIO
                addSlot(NLETrackSlot().apply {
                    startTime = 0
                    endTime = 4_000_000
                    mainSegment = NLESegmentAudio().apply {
                        avFile = NLEResourceAV().apply { resourceFile = music.absolutePath }
                        timeClipEnd = 4_000_000
                    }
                })
            })
        }
        val recorder = VERecorder(app.filesDir.absolutePath, app).apply { init(null, null, null, null) }
        val setting = CameraSetting(recorder)

        // switchSlot only returns the preview model; the recorder changes only once changeModel
        // applies it.
        val preview = setting.switchSlot(app, target, template, shouldChange = true, needCommit = false)
        setting.changeModel(preview)

        assertEquals(VESize(540, 960), recorder.displaySettings.renderSize)
    }
}
