/*
 * Describes one downloadable effect resource: its ids, name, uri, download urls, model names,
 * requirements, extras and local file path. It is read from JSON under the serialized names, and
 * it moves between components as a Parcelable. Every constructor parameter has a default, so
 * Kotlin also gives the class a no-argument constructor.
 */
package com.talnenor.solution.source.effect

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class Effect(
        @SerializedName("id") val id: String = "",
        @SerializedName("resource_id") val resource_id: String = "",
        @SerializedName("name") val name: String = "",
        @SerializedName("uri") val uri: String = "",
        @SerializedName("need_unzip") val need_unzip: Boolean = true,
        @SerializedName("model_names") val model_names: String = "",
        @SerializedName("requirements") val requirements: List<String> = ArrayList(),
        @SerializedName("url_list") val url_list: List<String> = ArrayList(),
        @SerializedName("extras") val extras: String = "",
        @SerializedName("filePath") val filePath: String = ""
) : Parcelable {
    companion object CREATOR : Parcelable.Creator<Effect> {
        override fun createFromParcel(parcel: Parcel): Effect {
            // Values must be read in exactly the order writeToParcel writes them. The Boolean
            // arrives as an int, and any nonzero value means true. Each !! throws if a string or
            // list reads back null.
            return Effect(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0,
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!,
                    parcel.createStringArrayList()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<Effect?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(resource_id)
        parcel.writeString(name)
        parcel.writeString(uri)
        // need_unzip travels as 1 for true and 0 for false, and createFromParcel maps it back with
        // a nonzero check.
        parcel.writeInt(if (need_unzip) 1 else 0)
        parcel.writeString(model_names)
        // Both lists go out as string lists, so createStringArrayList rebuilds them as new
        // ArrayLists on the reading side.
        parcel.writeStringList(requirements)
        parcel.writeStringList(url_list)
        parcel.writeString(extras)
        // filePath is written last, to match the last read in createFromParcel.
        parcel.writeString(filePath)
    }

}
