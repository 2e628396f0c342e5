/*
 * Packs album picker settings into a Parcel and rebuilds them through CREATOR. The reader consumes
 * values in exactly the order writeToParcel emits them, so any added, removed or reordered field
 * must change in both places together. Booleans travel as 1/0 ints, and the optional docker list
 * travels as a presence flag, a count and nested records.
 */
package com.volcengine.ck.album.base

import android.os.Parcel
import android.os.Parcelable
import com.volcengine.ck.album.api.IAlbumFinish

/**
 * showMaterialLibs and dockerItemList are vars, so a parcel holds their values at the moment
 * writeToParcel runs.
 */
data class AlbumConfig(
    val scene: Int = 0,
    val hintText: String = "",
    val singleSelect: Boolean = false,
    val confirmDirectly: Boolean = false,
    val showGif: Boolean = true,
    val imageEnable: Boolean = true,
    val videoEnable: Boolean = true,
    val maxSelectCount: Int = 35,
    val minSelectCount: Int = 1,
    val minDuration: Long = 0,
    val enableDocker: Boolean = true,
    var showMaterialLibs: Boolean = true,
    var dockerItemList: List<DockerItem>? = null,
    val finishClazz: Class<out IAlbumFinish> = DefaultFinishImpl::class.java
) : Parcelable {

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(scene)
        out.writeString(hintText)
        out.writeInt(if (singleSelect) 1 else 0)
        out.writeInt(if (confirmDirectly) 1 else 0)
        out.writeInt(if (showGif) 1 else 0)
        out.writeInt(if (imageEnable) 1 else 0)
        out.writeInt(if (videoEnable) 1 else 0)
        out.writeInt(maxSelectCount)
        out.writeInt(minSelectCount)
        out.writeLong(minDuration)
        out.writeInt(if (enableDocker) 1 else 0)
        out.writeInt(if (showMaterialLibs) 1 else 0)
        // Copying the mutable property into a local lets the null check smart-cast it.
        val dockerItemList = this.dockerItemList
        // A null list writes a single 0, while a two-item list writes 1, then 2, then each item's
        // own record.
        if (dockerItemList == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(dockerItemList.size)
            dockerItemList.forEach {
                it.writeToParcel(out, flags)
            }
        }
        // Class is Serializable, so the class object itself is written, and that class must be
        // loadable when it is read back.
        out.writeSerializable(finishClazz)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<AlbumConfig> = object : Parcelable.Creator<AlbumConfig> {
            override fun createFromParcel(parcel: Parcel): AlbumConfig {
                val scene = parcel.readInt()
                // hintText is always written from a non-null String, so a null here means the read
                // has fallen out of step with writeToParcel.
                val hintText = parcel.readString()!!
                // Any nonzero int reads as true, which matches the 1/0 encoding.
                val singleSelect = parcel.readInt() != 0
                val confirmDirectly = parcel.readInt() != 0
                val showGif = parcel.readInt() != 0
                val imageEnable = parcel.readInt() != 0
                val videoEnable = parcel.readInt() != 0
                val maxSelectCount = parcel.readInt()
                val minSelectCount = parcel.readInt()
                val minDuration = parcel.readLong()
                val enableDocker = parcel.readInt() != 0
                val showMaterialLibs = parcel.readInt() != 0
                val hasDockerItemList = parcel.readInt() != 0
                val dockerItemList = if (hasDockerItemList) {
                    val dockerCount = parcel.readInt()
                    val list = ArrayList<DockerItem>(dockerCount)
                    for (i in 0 until dockerCount) {
                        list.add(DockerItem.CREATOR.createFromParcel(parcel))
                    }
                    list
                } else {
                    null
                }
                // The cast only checks that the value is a Class; the IAlbumFinish bound is not
                // verified here.
                val finishClazz = parcel.readSerializable() as Class<out IAlbumFinish>
                return AlbumConfig(
                    scene, hintText, singleSelect, confirmDirectly, showGif,
                    imageEnable, videoEnable, maxSelectCount, minSelectCount, minDuration,
                    enableDocker, showMaterialLibs, dockerItemList, finishClazz
                )
            }

            override fun newArray(size: Int): Array<AlbumConfig?> {
                return arrayOfNulls(size)
            }

        }
    }
}
