package com.dalrivio.verecorder.record.preview.model

import android.os.Parcel
import android.os.Parcelable
import com.ss.android.dalrivio.VEPreviewSettings

/**
 * How the recorder screen is set up (PreviewFragmentV2.getInstance puts it in the arguments):
 * recorder switches for PreviewPresenter, the UI style (1: merge and hand on each recording, no
 * ratio/resolution buttons), whether the display ratio is cycled once on start, and whether
 * pre-play stops while recording.
 */
data class PreviewConfig(
    val enableGl3: Boolean = false,
    val enableRefactorRecorder: Boolean = false,
    val veRecordContentType: VEPreviewSettings.VERecordContentType = VEPreviewSettings.VERecordContentType.FULL_CONTENT,
    val enable3buffer: Boolean = false,
    val enableEffectRT: Boolean = false,
    val enableFollowShotIndependentThread: Boolean = false,
    val stopPrePlay: Boolean = false,
    val uiStyle: Int = 0,
    val autoChangeDisplay: Boolean = false,
    val preViewBottomConfig: PreViewBottomConfig? = null
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<PreviewConfig> {
        override fun createFromParcel(parcel: Parcel): PreviewConfig {
            // Read in the order writeToParcel writes.
            val flags = BooleanArray(7).also { parcel.readBooleanArray(it) }
            return PreviewConfig(
                flags[0], flags[1], VEPreviewSettings.VERecordContentType.values()[parcel.readInt()],
                flags[2], flags[3], flags[4], flags[5], parcel.readInt(), flags[6],
                parcel.readParcelable(PreViewBottomConfig::class.java.classLoader)
            )
        }

        override fun newArray(size: Int): Array<PreviewConfig?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeBooleanArray(booleanArrayOf(enableGl3, enableRefactorRecorder, enable3buffer, enableEffectRT,
            enableFollowShotIndependentThread, stopPrePlay, autoChangeDisplay))
        dest.writeInt(veRecordContentType.ordinal)
        dest.writeInt(uiStyle)
        dest.writeParcelable(preViewBottomConfig, flags)
    }
}
