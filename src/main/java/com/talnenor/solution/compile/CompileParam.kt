/*
 * Bundles export encoding settings and writes them to, and reads them back from, an Android
 * Parcel.
 */
package com.talnenor.solution.compile

import android.os.Parcel
import android.os.Parcelable

data class CompileParam(
    val resolution: ExportResolution,
    val supportHwEncoder: Boolean,
    val bps: Int,
    val fps: Int,
    val gopSize: Int
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The field order here must match the read order in createFromParcel; the resolution travels
     * as its enum name and the boolean as 1 or 0.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(resolution.name)
        out.writeInt(if (supportHwEncoder) 1 else 0)
        out.writeInt(bps)
        out.writeInt(fps)
        out.writeInt(gopSize)
    }

    companion object CREATOR : Parcelable.Creator<CompileParam> {
        override fun createFromParcel(parcel: Parcel): CompileParam {
            // valueOf throws if the name matches no ExportResolution constant, and a null string
            // fails the !! check.
            return CompileParam(
                ExportResolution.valueOf(parcel.readString()!!),
                parcel.readInt() != 0,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readInt()
            )
        }

        override fun newArray(size: Int): Array<CompileParam?> {
            return arrayOfNulls(size)
        }
    }
}
