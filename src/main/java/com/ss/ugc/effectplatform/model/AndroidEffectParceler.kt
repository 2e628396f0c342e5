/*
 * Converts an Effect to and from an Android Parcel by hand, as a Parceler for the Kotlin parcelize
 * plugin. write stores the Effect's fields in one fixed sequence, and create reads them back in
 * that same sequence, so the two methods form a single format. Adding, removing or reordering a
 * field on one side without the same change on the other shifts every later read onto the wrong
 * value. The class is open, so subclasses may override either side.
 */
package com.ss.ugc.effectplatform.model

import android.os.Parcel
import android.os.Parcelable
import kotlinx.android.parcel.Parceler

open class AndroidEffectParceler : Parceler<Effect> {

    /**
     * Rebuilds an Effect by reading values in the order write emitted them. Non-null String and
     * list fields fall back to an empty value when the parcel holds null, while nullable ones keep
     * null. Booleans arrive as ints, and only 1 means true, so any other value reads as false. The
     * four UrlModel reads use a plain cast, so each one must have been written as a non-null
     * UrlModel.
     */
    override fun create(parcel: Parcel): Effect {
        val effect = Effect(
            name = parcel.readString() ?: "",
            internalRequirements = parcel.createStringArrayList() ?: ArrayList(),
            requirements_sec = parcel.createStringArrayList(),
            hint = parcel.readString() ?: "",
            id = parcel.readString() ?: "",
            effect_id = parcel.readString() ?: "",
            file_url = parcel.readParcelable<Parcelable>(Effect::class.java.classLoader) as UrlModel,
            icon_url = parcel.readParcelable<Parcelable>(Effect::class.java.classLoader) as UrlModel,
            hint_icon = parcel.readParcelable<Parcelable>(Effect::class.java.classLoader) as UrlModel,
            hint_file = parcel.readParcelable<Parcelable>(Effect::class.java.classLoader) as UrlModel,
            hint_file_format = parcel.readInt(),
            internalType = parcel.createStringArrayList() ?: ArrayList(),
            types_sec = parcel.createStringArrayList(),
            tags = parcel.createStringArrayList(),
            tags_updated_at = parcel.readString() ?: "",
            children = parcel.createStringArrayList(),
            child_effects = parcel.readInt().let { count ->
                ArrayList<Effect>(count).apply {
                    // Reads exactly the count written before the list. For example, a stored count
                    // of 2 gives a list pre-sized to 2 followed by two parcelable reads. Each
                    // element is cast to Effect, so a null entry here throws.
                    repeat(count) {
                        add(parcel.readParcelable<Parcelable>(Effect::class.java.classLoader) as Effect)
                    }
                }
            },
            parent = parcel.readString(),
            effect_type = parcel.readInt(),
            source = parcel.readInt(),
            designer_id = parcel.readString() ?: "",
            designer_encrypted_id = parcel.readString() ?: "",
            device_platform = parcel.readString() ?: "",
            schema = parcel.readString() ?: "",
            music = parcel.createStringArrayList(),
            extra = parcel.readString(),
            sdk_extra = parcel.readString() ?: "",
            ad_raw_data = parcel.readString() ?: "",
            composer_params = parcel.readString() ?: "",
            is_busi = parcel.readInt() == 1,
            iop_id = parcel.readString() ?: "",
            is_iop = parcel.readInt() == 1,
            resource_id = parcel.readString() ?: "",
            bind_ids = parcel.createStringArrayList(),
            ptime = parcel.readLong(),
            grade_key = parcel.readString() ?: "",
            challenge = parcel.createStringArrayList(),
            use_number = parcel.readLong(),
            extra_tag = parcel.readString(),
            videoPlayURLs = parcel.createStringArrayList(),
            composerPath = parcel.createStringArrayList(),
            zipPath = parcel.readString() ?: "",
            unzipPath = parcel.readString() ?: "",
            isDownloaded = parcel.readInt() == 1,
            panel = parcel.readString() ?: "",
            searchType = parcel.readString() ?: "",
            platformVersion = parcel.readString() ?: "",
            recId = parcel.readString(),
            internalModelNames = parcel.readString(),
            model_names_sec = parcel.readString(),
            original_effect_id = parcel.readString(),
            nickname = parcel.readString(),
            avatar_thumb = parcel.readParcelable<Parcelable>(AuthorThumbModel::class.java.classLoader) as? AuthorThumbModel
        )
        // requirements, types and model_names are not passed to the constructor in this call.
        // write stores them last, so they are read only after the constructor call has consumed
        // every earlier value, and they are then assigned through their setters.
        effect.requirements = parcel.createStringArrayList() ?: ArrayList()
        effect.types = parcel.createStringArrayList() ?: ArrayList()
        effect.model_names = parcel.readString()
        return effect
    }

    /**
     * Emits fields in the sequence create reads them. Booleans become 1 or 0, and flags is passed
     * on to each nested parcelable.
     */
    override fun Effect.write(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeStringList(internalRequirements)
        parcel.writeStringList(requirements_sec)
        parcel.writeString(hint)
        parcel.writeString(id)
        parcel.writeString(effect_id)
        parcel.writeParcelable(file_url, flags)
        parcel.writeParcelable(icon_url, flags)
        parcel.writeParcelable(hint_icon, flags)
        parcel.writeParcelable(hint_file, flags)
        parcel.writeInt(hint_file_format)
        parcel.writeStringList(internalType)
        parcel.writeStringList(types_sec)
        parcel.writeStringList(tags)
        parcel.writeString(tags_updated_at)
        parcel.writeStringList(children)
        // The child count goes first so that create knows how many parcelables follow; an empty
        // list writes just 0 and no elements.
        parcel.writeInt(child_effects.size)
        for (item in child_effects) {
            parcel.writeParcelable(item, flags)
        }
        parcel.writeString(parent)
        parcel.writeInt(effect_type)
        parcel.writeInt(source)
        parcel.writeString(designer_id)
        parcel.writeString(designer_encrypted_id)
        parcel.writeString(device_platform)
        parcel.writeString(schema)
        parcel.writeStringList(music)
        parcel.writeString(extra)
        parcel.writeString(sdk_extra)
        parcel.writeString(ad_raw_data)
        parcel.writeString(composer_params)
        parcel.writeInt(if (is_busi) 1 else 0)
        parcel.writeString(iop_id)
        parcel.writeInt(if (is_iop) 1 else 0)
        parcel.writeString(resource_id)
        parcel.writeStringList(bind_ids)
        parcel.writeLong(ptime)
        parcel.writeString(grade_key)
        parcel.writeStringList(challenge)
        parcel.writeLong(use_number)
        parcel.writeString(extra_tag)
        parcel.writeStringList(videoPlayURLs)
        parcel.writeStringList(composerPath)
        parcel.writeString(zipPath)
        parcel.writeString(unzipPath)
        parcel.writeInt(if (isDownloaded) 1 else 0)
        parcel.writeString(panel)
        parcel.writeString(searchType)
        parcel.writeString(platformVersion)
        parcel.writeString(recId)
        parcel.writeString(internalModelNames)
        parcel.writeString(model_names_sec)
        parcel.writeString(original_effect_id)
        parcel.writeString(nickname)
        // avatar_thumb may be null; create reads it back with a safe cast, so a null stays null.
        parcel.writeParcelable(avatar_thumb, flags)
        parcel.writeStringList(requirements)
        parcel.writeStringList(types)
        parcel.writeString(model_names)
    }
}
