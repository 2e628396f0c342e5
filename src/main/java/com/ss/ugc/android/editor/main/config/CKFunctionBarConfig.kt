/*
 * Maps a selection on the editor timeline to the bottom-bar menu shown for it, and builds the
 * fixed top-level menu tree the bar starts with. createFunctionItemList builds the root items
 * once, and the "cut" root's children come from cutFunctionItemList with no slot. onTrackSelected
 * classifies the selected track and slot, then either returns a freshly built FunctionItem whose
 * children are the actions for that selection, or, for a main-track video slot, reuses the
 * existing "cut" item found through the IFunctionManager after retitling its split-audio child.
 * shouldInterceptToRoot reports whether a given item's type is one of the selection types these
 * builders produce.
 */
package com.ss.ugc.android.editor.main.config

import com.bytedance.ies.nle.editor_jni.NLEResType
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.base.EditorConfig
import com.ss.ugc.android.editor.base.functions.FunctionItem
import com.ss.ugc.android.editor.base.functions.IFunctionManager
import com.ss.ugc.android.editor.components.base.bottombar.FunControlUtils
import com.ss.ugc.android.editor.core.isAdjustFilter
import com.ss.ugc.android.editor.core.isAudioTrack
import com.ss.ugc.android.editor.core.isEffectSlot
import com.ss.ugc.android.editor.core.isFilterTrack
import com.ss.ugc.android.editor.core.isImageSticker
import com.ss.ugc.android.editor.core.isInfoSticker
import com.ss.ugc.android.editor.core.isStickerTrack
import com.ss.ugc.android.editor.core.isTextSticker
import com.ss.ugc.android.editor.core.isTextTemplate
import com.ss.ugc.android.editor.core.isVideoTrack
import com.ss.ugc.android.editor.main.R

/**
 * Open so subclasses can override isAudioBetasEnable or the public methods; every menu entry is
 * identified by its string type, which is the key used for lookups, updates and interception.
 */
open class CKFunctionBarConfig: EditorConfig.IFunctionBarConfig {
    /**
     * Holds the type of every selection item built here except the main-track video case, which
     * returns the root "cut" item instead; it is private and only read by shouldInterceptToRoot.
     */
    private val interceptFuncTypeList = mutableListOf(
        "text_sticker_selected",
        "audio_selected",
        "type_filter_select",
        "type_adjust_select",
        "type_video_effect_select",
        "text_template_selected",
        "type_pip_selected"
    )

    /**
     * Branches are tested top to bottom and the first match wins, so the result depends on this
     * order; a null result means no selection menu for that slot.
     */
    override fun onTrackSelected(track: NLETrack, slot: NLETrackSlot, functionManager: IFunctionManager): FunctionItem? {
        return when {
            // Checked before any track type, so an effect slot gets the effect menu whatever kind
            // of track holds it.
            slot.isEffectSlot() -> {
                //特效
                onEffectTrackSelected()
            }
            // track.mainTrack decides between reusing the root "cut" menu and building a
            // picture-in-picture menu.
            track.isVideoTrack() -> {
                //视频
                onVideoTrackSelected(track.mainTrack, slot, functionManager)
            }
            track.isAudioTrack() -> {
                //音频
                //isExtractAudioSlot = true 表示当前选中音轨是从视频中分离出来的
                //isRecordAudio = true 表示当前选中音轨是录音
                //isRecordAudioText = true 表示当前选中音轨已关联文本
                //enableChangeVoice = true 表示启用类型为 type_recording_change_voice 的 FunctionItem
                val isRecordAudio = slot.mainSegment?.resource?.resourceType == NLEResType.RECORD
                // A slot extra equal to "1" marks audio split from a video; a missing extra or any
                // other value counts as not extracted.
                val isExtractAudioSlot = slot.getExtra("kNLEAudioExtracted") == "1"
                // A null extra gives null, which is not equal to true, and an empty string gives
                // false, so only a non-empty value counts as attached text.
                val isRecordAudioText = slot.getExtra("voiceDidAttachTextKey")?.let { it.isNotEmpty() } == true
                // Any one flag is enough: for example, a non-RECORD slot with kNLEAudioExtracted
                // "1" gives false || false || true = true, so the change-voice entry is enabled.
                val enableChangeVoice = isRecordAudio || isRecordAudioText || isExtractAudioSlot
                onAudioTrackSelected(enableChangeVoice)
            }
            // Plain text and text templates share one builder with a flag, info and image stickers
            // share the sticker menu, and any other sticker kind yields null.
            track.isStickerTrack() -> {
                //贴纸
                when {
                    slot.isTextSticker() -> {
                        //纯文本
                        onTextTrackSelected(false, slot)
                    }
                    slot.isInfoSticker() -> {
                        //信息化贴纸
                        onStickerTrackSelected()
                    }
                    slot.isTextTemplate() -> {
                        //文字模板
                        onTextTrackSelected(true, slot)
                    }
                    slot.isImageSticker() -> {
                        //图片
                        onStickerTrackSelected()
                    }
                    else -> {
                        //其他贴纸
                        null
                    }
                }
            }
            // Adjust and filter slots live on the same kind of track; isAdjustFilter picks which
            // of the two menus is built.
            track.isFilterTrack() -> {
                //滤镜
                onFilterTrackSelected(slot.isAdjustFilter())
            }
            else -> {
                //不支持的选中
                null
            }
        }
    }

    /**
     * Builds a new list on each call; list order is the order of the root entries, and items such
     * as "video_effect" and "ratio" have no children.
     */
    override fun createFunctionItemList(): ArrayList<FunctionItem> {
        // The "cut" children are built with a null slot and main-track layout, so they start with
        // volume enabled and the split-audio title; onVideoTrackSelected retitles the split-audio
        // entry later.
        return arrayListOf(
            FunctionItem.Builder()
                .title(R.string.ck_edit)
                .icon(R.drawable.cke_main_func_cut)
                .type("cut")
                .children(cutFunctionItemList(null, true))
                .build(),
            FunctionItem.Builder()
                .title(R.string.ck_audio)
                .icon(R.drawable.cke_main_func_music)
                .type("audio")
                .children(
                    arrayListOf(
                        FunctionItem.Builder().title(R.string.ck_add_music).icon(R.drawable.cke_main_func_audio_add_music).type("add_audio").build(),
                        FunctionItem.Builder().title(R.string.ck_add_sound_effect).icon(R.drawable.cke_main_func_audio_add_effect).type("add_audio_effect").build(),
                        FunctionItem.Builder().title(R.string.ck_audio_extract_music).icon(R.drawable.cke_main_func_audio_extract_music).type("add_extract_audio").build(),
                        FunctionItem.Builder().title(R.string.ck_record_audio).icon(R.drawable.cke_main_func_audio_add_record).type("type_audio_record").build(),
                    )
                )
                .build(),
            FunctionItem.Builder()
                .title(R.string.ck_text)
                .icon(R.drawable.cke_main_func_text)
                .type("text_sticker")
                .children(
                    arrayListOf(
                        FunctionItem.Builder().title(R.string.ck_editor_text_add).icon(R.drawable.cke_main_func_text_add_text).type("add_text_sticker").build(),
                        FunctionItem.Builder().title(R.string.ck_text_template).icon(R.drawable.cke_main_func_text_add_template).type("text_template").build(),
                    ).apply {
                        // The subtitle recognition entry is appended last, and only when
                        // FunControlUtils.enableSubtitle() returns true at build time.
                        if(FunControlUtils.enableSubtitle()){
                            add(
                                FunctionItem.Builder().title(R.string.ck_recognize_subtitle).icon(R.drawable.cke_main_func_text_subtitle).type("text_sticker_recognize").build()
                            )
                        }
                    }
                )
                .build(),
            FunctionItem.Builder()
                .title(R.string.ck_filter)
                .icon(R.drawable.cke_main_func_filter)
                .type("filter")
                .children(
                    arrayListOf(
                        FunctionItem.Builder().title(R.string.ck_add_filter).icon(R.drawable.cke_main_func_filter).type("global_filter").build()
                    )
                )
                .build(),
            FunctionItem.Builder()
                .title(R.string.ck_image_sticker)
                .icon(R.drawable.cke_main_func_sticker)
                .type("sticker")
                .children(
                    arrayListOf(
                        FunctionItem.Builder().title(R.string.ck_add_image_sticker).icon(R.drawable.cke_main_func_sticker_add_sticker).type("image_sticker").build()
                    )
                )
                .build(),
            FunctionItem.Builder()
                .title(R.string.ck_pip)
                .icon(R.drawable.cke_main_func_pip)
                .type("pip")
                .children(
                    arrayListOf(
                        FunctionItem.Builder().title(R.string.ck_add_pip).icon(R.drawable.cke_main_func_pip_add).type("add_pip").build()
                    )
                )
                .build(),
            FunctionItem.Builder()
                .title(R.string.ck_video_effect)
                .icon(R.drawable.cke_main_func_video_effect)
                .type("video_effect")
                .build(),
            FunctionItem.Builder()
                .title(R.string.ck_adjust)
                .icon(R.drawable.cke_main_func_adjust)
                .type("global_adjust")
                .children(
                    arrayListOf(
                        FunctionItem.Builder().title(R.string.ck_add_adjust).icon(R.drawable.cke_main_func_adjust).type("add_global_adjust").build()
                    )
                )
                .build(),
            FunctionItem.Builder()
                .title(R.string.ck_size)
                .icon(R.drawable.cke_main_func_rotation)
                .type("ratio")
                .build()
        )
    }

    /**
     * Builds the clip action list, with entries in display order; slot may be null, and
     * isMainTrack chooses the switch direction and whether blend-mode and pip-layer entries
     * appear.
     */
    fun cutFunctionItemList(slot: NLETrackSlot?, isMainTrack: Boolean): ArrayList<FunctionItem> {
        // With a null slot the safe call yields null, which never equals "1", so the slot is
        // treated as not extracted.
        val isExtractAudioSlot = slot?.getExtra("kNLEAudioExtracted") == "1"
        return ArrayList<FunctionItem>()
            .apply {
                add(FunctionItem.Builder().title(R.string.ck_split).icon(R.drawable.cke_main_func_cut_split).type("type_cut_split").build())
                add(FunctionItem.Builder().title(R.string.ck_editor_coordinate_position).icon(R.drawable.cke_main_func_coordinate).type("type_coordinate_position").build())
                // One entry with two meanings: a main-track clip offers moving to
                // picture-in-picture, and any other clip offers moving back to the main track,
                // each with its own type.
                add(
                    FunctionItem.Builder()
                        .title(
                            if (isMainTrack) R.string.ck_editor_component_switchToPip
                            else R.string.ck_editor_component_switchToMainTrack
                        )
                        .icon(R.drawable.cke_main_func_switch_pip_and_main)
                        .type(
                            if (isMainTrack) "type_cut_switch_to_pip"
                            else "type_cut_switch_to_main"
                        )
                        .build()
                )
                add(
                    FunctionItem.Builder()
                        .title(R.string.ck_speed)
                        .icon(R.drawable.cke_main_func_cut_speed)
                        .type("type_cut_speed")
                        .children(
                            arrayListOf(
                                FunctionItem.Builder().title(R.string.ck_normal_speed).icon(R.drawable.cke_main_func_cut_speed_normal).type("speed").build(),
                                FunctionItem.Builder().title(R.string.ck_curve_speed).icon(R.drawable.cke_main_func_cut_speed_curve).type("curve_speed").build()
                            )
                        )
                        .build()
                )
                // Volume is disabled when the clip's audio has already been extracted; for
                // example, kNLEAudioExtracted "1" gives enable(false).
                add(FunctionItem.Builder().title(R.string.ck_volume).icon(R.drawable.cke_main_func_cut_volume).type("type_cut_volume").enable(isExtractAudioSlot.not()).build())
                // Blend mode is offered only for non-main clips.
                if (isMainTrack.not()) {
                    add(FunctionItem.Builder().title(R.string.ck_mix_mode).icon(R.drawable.cke_main_func_cut_mix).type("type_cut_blendmode").build())
                }
                // Pip layer is likewise non-main only; it is a separate check, so it sits after
                // blend mode in the list.
                if (isMainTrack.not()) {
                    add(FunctionItem.Builder().title(R.string.ck_pip_layer).icon(R.drawable.cke_main_func_cut_pip_layer).type("type_cut_pip_layer").build())
                }
                add(
                    FunctionItem.Builder()
                        .title(R.string.ck_animation)
                        .icon(R.drawable.cke_main_func_cut_animation)
                        .type("type_cut_anim")
                        .children(
                            arrayListOf(
                                FunctionItem.Builder().title(R.string.ck_anim_in).icon(R.drawable.cke_main_func_cut_anim_admission).type("in").build(),
                                FunctionItem.Builder().title(R.string.ck_anim_out).icon(R.drawable.cke_main_func_cut_anim_appearance).type("out").build(),
                                FunctionItem.Builder().title(R.string.ck_anim_all).icon(R.drawable.cke_main_func_cut_anim_combine).type("combine").build()
                            )
                        )
                        .build()
                )
                add(FunctionItem.Builder().title(R.string.ck_delete).icon(R.drawable.cke_main_func_cut_delete).type("type_cut_delete").build())

                add(FunctionItem.Builder().title(R.string.ck_panel_ai_matting).icon(R.drawable.cke_main_func_ai_matting).type("TYPE_AI_MATTING").build())

                // Game-play entry depends on FunControlUtils.enableGamePlay() at the moment this
                // list is built.
                if(FunControlUtils.enableGamePlay()){
                    add(FunctionItem.Builder().title(R.string.ck_panel_game_play).icon(R.drawable.cke_main_func_playstyle).type("type_game_play").build())
                }

                // Same type either way; only the title flips between reset and split depending on
                // whether audio was already extracted.
                add(FunctionItem.Builder()
                    .title(if (isExtractAudioSlot) R.string.ck_reset_audio else R.string.ck_split_audio)
                    .icon(R.drawable.cke_main_func_audio_separation)
                    .type("type_split_audio")
                    .build())
                add(FunctionItem.Builder().title(R.string.ck_rotate).icon(R.drawable.cke_main_func_cut_rotate).type("type_cut_rotate").build())
                add(FunctionItem.Builder().title(R.string.ck_flip).icon(R.drawable.cke_main_func_cut_reverse).type("type_cut_mirror").build())
                add(FunctionItem.Builder().title(R.string.ck_crop).icon(R.drawable.cke_main_func_cut_crop).type("type_cut_crop").build())
                add(FunctionItem.Builder().title(R.string.ck_filter).icon(R.drawable.cke_main_func_cut_filter).type("cut_filter").build())
                add(FunctionItem.Builder().title(R.string.ck_adjust).icon(R.drawable.cke_main_func_cut_adjust).type("cut_adjust").build())
                add(FunctionItem.Builder().title(R.string.ck_video_mask).icon(R.drawable.cke_main_func_cut_mask).type("type_video_mask").build())
                add(FunctionItem.Builder().title(R.string.ck_chroma_keying).icon(R.drawable.cke_main_func_cut_chroma_key).type("type_cut_chroma_key").build())
                add(FunctionItem.Builder().title(R.string.ck_replace).icon(R.drawable.cke_main_func_cut_replace).type("type_cut_replace").build())
                add(FunctionItem.Builder().title(R.string.ck_transparency).icon(R.drawable.cke_main_func_cut_alpha_change).type("type_cut_change_alpha").build())
                add(FunctionItem.Builder().title(R.string.ck_change_voice).icon(R.drawable.cke_main_func_cut_voice_change).type("type_cut_change_voice").build())
                add(FunctionItem.Builder().title(R.string.ck_copy).icon(R.drawable.cke_main_func_cut_copy).type("type_cut_copy").build())
                add(FunctionItem.Builder().title(R.string.ck_reverse).icon(R.drawable.cke_main_func_cut_play_back).type("type_cut_reverse").build())
                add(FunctionItem.Builder().title(R.string.ck_freeze).icon(R.drawable.cke_main_func_cut_freeze).type("type_cut_freeze").build())
            }
    }

    /**
     * Single item with title and type only, with no icon or children.
     */
    override fun createTransactionItem(): FunctionItem {
        return FunctionItem.Builder().title(R.string.ck_transition).type("transaction").build()
    }

    /**
     * Compares only funcItem.type against interceptFuncTypeList, so any item carrying one of those
     * type strings returns true, whether or not it was built here.
     */
    override fun shouldInterceptToRoot(funcItem: FunctionItem): Boolean {
        return interceptFuncTypeList.contains(funcItem.type)
    }

    /**
     * Main-track slots reuse the persistent "cut" item from functionManager; other video slots get
     * a new menu built for that slot each time.
     */
    private fun onVideoTrackSelected(
        isMainTrack: Boolean,
        slot: NLETrackSlot,
        functionManager: IFunctionManager
    ): FunctionItem? {
        return if (isMainTrack){
            // May be null if the manager has no item of type "cut", and that null is what the
            // method returns.
            val cutFunction = functionManager.findFuncItemByType("cut")
            // 根据音频是否已分离，更新分离/还原音频按钮的标题
            if (slot.hasExtra("kNLEAudioExtracted")){
                functionManager.updateFuncItem("type_split_audio") { item ->
                    item.title = if (slot.getExtra("kNLEAudioExtracted") == "1") R.string.ck_reset_audio else R.string.ck_split_audio
                }
            } else {
                functionManager.updateFuncItem("type_split_audio") { item ->
                    item.title = R.string.ck_split_audio
                }
            }
            cutFunction
        } else {
            // parentType "pip" ties this menu to the pip root, and children come from
            // cutFunctionItemList with this slot, so volume and split-audio reflect its extraction
            // state.
            FunctionItem.Builder()
                .type("type_pip_selected")
                .parentType("pip")
                .children(cutFunctionItemList(slot, isMainTrack))
                .build().apply {
                    // The builder sets children but the loop wires each child's parent back to
                    // this new item, which code walking up from a child needs.
                    children.forEach {
                        it.parent = this
                    }
                }
        }
    }

    /**
     * Built fresh per selection; enableChangeVoice only toggles the change-voice entry's enabled
     * state and does not remove it.
     */
    private fun onAudioTrackSelected(enableChangeVoice: Boolean): FunctionItem {
        return FunctionItem.Builder()
            .type("audio_selected")
            .parentType("audio")
            .children(
                arrayListOf<FunctionItem>().apply {
                    add(FunctionItem.Builder().title(R.string.ck_split).icon(R.drawable.cke_main_func_cut_split).type("audio_split").build())
                    add(FunctionItem.Builder().title(R.string.ck_copy).icon(R.drawable.cke_main_func_cut_copy).type("audio_copy").build())
                    add(FunctionItem.Builder().title(R.string.ck_volume).icon(R.drawable.cke_main_func_cut_volume).type("audio_volume").build())
                    // Beats entry goes between volume and remove, only when the overridable
                    // isAudioBetasEnable returns true.
                    if(isAudioBetasEnable()){
                        add(FunctionItem.Builder().title(R.string.ck_panel_audio_beats).icon(R.drawable.cke_main_func_audio_beats).type("type_audio_beats").build())
                    }
                    add(FunctionItem.Builder().title(R.string.ck_remove).icon(R.drawable.cke_main_func_cut_delete).type("audio_delete").build())
                    add(FunctionItem.Builder().title(R.string.ck_fade).icon(R.drawable.cke_main_func_adjust).type("audio_in_out").build())
                    // Type differs from the clip menu's "type_cut_change_voice", so handlers can
                    // tell audio-track voice change apart.
                    add(FunctionItem.Builder().title(R.string.ck_change_voice).enable(enableChangeVoice).icon(R.drawable.cke_main_func_cut_voice_change).type("type_recording_change_voice").build())
                    add(FunctionItem.Builder().title(R.string.ck_speed).icon(R.drawable.cke_main_func_cut_speed).type("speed").build())
                }
            )
            .build()
    }

    /**
     * Hook that subclasses can override to control the beats entry; the default defers to
     * FunControlUtils.enableAudioBeats().
     */
    open fun isAudioBetasEnable(): Boolean {
        return FunControlUtils.enableAudioBeats()
    }

    /**
     * Shared by plain text and text templates; the flag changes the edit and delete types, adds a
     * replace entry and selects the returned type, while trackSlot's auto-subtitle extra controls
     * two other entries.
     */
    private fun onTextTrackSelected(isTextTemplate: Boolean, trackSlot: NLETrackSlot?): FunctionItem {
        // A null slot or any extra value other than "1" counts as not an auto subtitle.
        val isAutoSubtitle = trackSlot?.getExtra("isAutoSubtitle") == "1"
        val ret: MutableList<FunctionItem> = mutableListOf()
        // Text reading is offered only when the feature check passes and the slot is not an auto
        // subtitle; for example, an auto subtitle with the feature on still gets no reading entry.
        if(FunControlUtils.enableTextToAudio() && !isAutoSubtitle){
            ret.add(FunctionItem.Builder().title(R.string.ck_text_reading).icon(R.drawable.cke_main_func_text_voice).type("text_recognize_audio").build())
        }
        if (isTextTemplate) {
            ret.add(FunctionItem.Builder().title(R.string.ck_replace).icon(R.drawable.cke_main_func_cut_replace).type("text_template").build())
        }
        ret.add(FunctionItem.Builder().title(R.string.ck_split).icon(R.drawable.cke_main_func_cut_split).type("text_template_split").build())
        ret.add(FunctionItem.Builder().title(R.string.ck_editor_coordinate_position).icon(R.drawable.cke_main_func_coordinate).type("type_coordinate_position").build())
        ret.add(FunctionItem.Builder().title(R.string.ck_copy).icon(R.drawable.cke_main_func_cut_copy).type("text_sticker_copy").build())
        ret.add(FunctionItem.Builder().title(R.string.ck_edit).icon(R.drawable.cke_main_func_text_edit).type(if (isTextTemplate) "text_template_edit" else "text_sticker_editor").build())
        // Batch edit appears only for auto-subtitle slots, placed after edit and before remove.
        if (isAutoSubtitle) {
            ret.add(FunctionItem.Builder().title(R.string.ck_batch_edit_title).icon(R.drawable.cke_main_func_batch_edit).type("text_recognize_batch_edit").build())
        }
        ret.add(
            FunctionItem.Builder().title(R.string.ck_remove).icon(R.drawable.cke_main_func_cut_delete).type(
                if (isTextTemplate) "text_template_delete" else "text_sticker_delete"
            ).build()
        )
        // Both results use parentType "text_sticker"; only the type differs, and both types are in
        // interceptFuncTypeList.
        return if (isTextTemplate)
            FunctionItem.Builder()
                .type("text_template_selected").parentType("text_sticker")
                .children(ret)
                .build()
        else
            FunctionItem.Builder()
                .type("text_sticker_selected").parentType("text_sticker")
                .children(ret)
                .build()
    }


    /**
     * Used for both info and image stickers, so they get identical entries; the returned type is
     * "text_sticker_selected", the same as for plain text, with parentType "sticker".
     */
    private fun onStickerTrackSelected(): FunctionItem {
        return FunctionItem.Builder()
            .type("text_sticker_selected")
            .parentType("sticker")
            .children(
                arrayListOf(
                    FunctionItem.Builder().title(R.string.ck_split).icon(R.drawable.cke_main_func_cut_split).type("sticker_split").build(),
                    FunctionItem.Builder().title(R.string.ck_editor_coordinate_position).icon(R.drawable.cke_main_func_coordinate).type("type_coordinate_position").build(),
                    FunctionItem.Builder().title(R.string.ck_copy).icon(R.drawable.cke_main_func_cut_copy).extra("","").type("sticker_copy").build(),
                    FunctionItem.Builder().title(R.string.ck_editor_animation_componentTitle).icon(R.drawable.cke_main_func_cut_animation).type("sticker_anim").build(),
                    FunctionItem.Builder().title(R.string.ck_delete).icon(R.drawable.cke_main_func_cut_delete).type("sticker_delete").build()
                )
            )
            .build()
    }

    /**
     * Effect selection menu with replace, copy, applied range and delete entries, under the
     * "video_effect" root.
     */
    private fun onEffectTrackSelected(): FunctionItem {
        return FunctionItem.Builder()
            .type("type_video_effect_select")
            .parentType("video_effect")
            .children(
                arrayListOf(
                    FunctionItem.Builder().title(R.string.ck_replace_effect).icon(R.drawable.cke_main_func_chang_eeffect).type("video_effect_replace").build(),
                    FunctionItem.Builder().title(R.string.ck_copy).icon(R.drawable.cke_main_func_cut_copy).type("video_effect_copy").build(),
                    FunctionItem.Builder().title(R.string.ck_applied_range).icon(R.drawable.cke_main_func_effect_apply_object).type("video_effect_apply").build(),
                    FunctionItem.Builder().title(R.string.ck_delete).icon(R.drawable.cke_main_func_cut_delete).type("video_effect_delete").build()
                )
            )
            .build()
    }

    /**
     * isAdjust picks between an adjust menu under "global_adjust", whose first child reuses the
     * root's "add_global_adjust" type, and a filter menu under "filter" with replace and delete
     * entries.
     */
    private fun onFilterTrackSelected(isAdjust: Boolean): FunctionItem {
        return if (isAdjust) {
            FunctionItem.Builder()
                .type("type_adjust_select")
                .parentType("global_adjust")
                .children(
                    arrayListOf(
                        FunctionItem.Builder().title(R.string.ck_adjust).icon(R.drawable.cke_main_func_adjust).type("add_global_adjust").build(),
                        FunctionItem.Builder().title(R.string.ck_delete).icon(R.drawable.cke_main_func_cut_delete).type("type_adjust_delete").build()
                    )
                )
                .build()
        } else {
            FunctionItem.Builder()
                .type("type_filter_select")
                .parentType("filter")
                .children(
                    arrayListOf(
                        FunctionItem.Builder().title(R.string.ck_change_filter).icon(R.drawable.cke_main_func_filter).type("replace_global_filter").build(),
                        FunctionItem.Builder().title(R.string.ck_delete).icon(R.drawable.cke_main_func_cut_delete).type("type_filter_delete").build()
                    )
                )
                .build()
        }
    }


}
