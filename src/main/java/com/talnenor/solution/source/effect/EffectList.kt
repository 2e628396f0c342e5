/*
 * Holds the effect list read from the effect_list JSON key and makes it Parcelable, so it can
 * travel in a Parcel.
 */
package com.talnenor.solution.source.effect

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class EffectList(
    @SerializedName("effect_list")
    val effect_list: ArrayList<Effect> = arrayListOf(),
) : Parcelable {

    /**
     * The count is written first and then each effect. createFromParcel reads in this same order,
     * so the two must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(effect_list.size)
        effect_list.forEach {
            it.writeToParcel(out, flags)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<EffectList> {
            override fun createFromParcel(parcel: Parcel): EffectList {
                // The count read here sets the list's capacity and how many effects are rebuilt
                // through Effect.CREATOR.
                val size = parcel.readInt()
                val list = ArrayList<Effect>(size)
                repeat(size) {
                    list.add(Effect.CREATOR.createFromParcel(parcel))
                }
                return EffectList(list)
            }

            override fun newArray(size: Int): Array<EffectList?> {
                return arrayOfNulls(size)
            }
        }
    }
}
