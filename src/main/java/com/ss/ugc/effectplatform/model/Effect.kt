/*
 * Holds one effect's server fields and its local download state. The public requirements, types
 * and model_names properties read and write the same storage as the fields mapped to those JSON
 * names. The companion, named CREATOR, holds a single parceler that is used both to write and to
 * read effects.
 */
package com.ss.ugc.effectplatform.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * An effect as the effect server lists it. [zipPath] and [unzipPath] are where the platform keeps
 * its download; the JSON names of requirements, types and model_names are read into the internal*
 * fields. [AndroidEffectParceler] writes it to and reads it from a Parcel.
 */
class Effect(
    var name: String = "",
    @SerializedName("requirements") var internalRequirements: List<String> = ArrayList(),
    var requirements_sec: List<String>? = null,
    var hint: String = "",
    var id: String = "",
    var effect_id: String = "",
    var file_url: UrlModel = UrlModel(),
    var icon_url: UrlModel = UrlModel(),
    var hint_icon: UrlModel = UrlModel(),
    var hint_file: UrlModel = UrlModel(),
    var hint_file_format: Int = 0,
    @SerializedName("types") var internalType: List<String> = ArrayList(),
    var types_sec: List<String>? = null,
    var tags: List<String>? = null,
    var tags_updated_at: String = "",
    var children: List<String>? = null,
    var child_effects: List<Effect> = ArrayList(),
    var parent: String? = null,
    var effect_type: Int = 0,
    var source: Int = 0,
    var designer_id: String = "",
    var designer_encrypted_id: String = "",
    var device_platform: String = "",
    var schema: String = "",
    var music: List<String>? = null,
    var extra: String? = null,
    var sdk_extra: String = "",
    var ad_raw_data: String = "",
    var composer_params: String = "",
    var is_busi: Boolean = false,
    var iop_id: String = "",
    var is_iop: Boolean = false,
    var resource_id: String = "",
    var bind_ids: List<String>? = null,
    var ptime: Long = 0,
    var grade_key: String = "",
    var challenge: List<String>? = null,
    var use_number: Long = 0,
    var extra_tag: String? = null,
    var videoPlayURLs: List<String>? = null,
    var composerPath: List<String>? = null,
    var zipPath: String = "",
    var unzipPath: String = "",
    var isDownloaded: Boolean = false,
    var panel: String = "",
    var searchType: String = "",
    var platformVersion: String = "",
    var recId: String? = null,
    @SerializedName("model_names") var internalModelNames: String? = null,
    var model_names_sec: String? = null,
    var original_effect_id: String? = null,
    var nickname: String? = null,
    var avatar_thumb: AuthorThumbModel? = null
) : AndroidParcelable {

    // Reads and writes internalRequirements directly, so a list set here is the one serialized
    // under "requirements", and the other way round.
    var requirements: List<String>
        get() = internalRequirements
        set(value) {
            internalRequirements = value
        }

    // Alias of internalType; setting it replaces the list that JSON maps to "types".
    var types: List<String>
        get() = internalType
        set(value) {
            internalType = value
        }

    // Alias of internalModelNames; it is null when the reply had no model_names.
    var model_names: String?
        get() = internalModelNames
        set(value) {
            internalModelNames = value
        }

    // Returns 0, which declares no special objects such as file descriptors in the parcel.
    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Runs write with both the parceler and this effect in scope, so the parceler writes this
        // instance into the parcel.
        with(parceler) { write(parcel, flags) }
    }

    // Android looks up the CREATOR field to unparcel an Effect, so the companion must keep this
    // name.
    companion object CREATOR : Parcelable.Creator<Effect> {
        private val parceler = AndroidEffectParceler()

        /**
         * Rebuilds an effect by reading the parcel through the same parceler that writeToParcel
         * writes with.
         */
        override fun createFromParcel(parcel: Parcel): Effect = parceler.create(parcel)

        /**
         * Returns an array of nulls of the requested size, as Parcelable.Creator requires.
         */
        override fun newArray(size: Int): Array<Effect?> = arrayOfNulls(size)
    }
}
