/*
 * Holds the settings for the editor's timeline tracks: custom icons, colors, sizes, drag alpha,
 * time-scale bounds, cursor placement and feature switches. It is built once through its
 * constructor, and most fields can be changed later. Nullable fields default to null, and every
 * field has a default value, so a caller only sets what it needs.
 */
package com.ss.ugc.android.editor.base.theme

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import androidx.annotation.DrawableRes

import com.ss.ugc.android.editor.base.R
import com.volcengine.ckbase.utils.SizeUtil

class TrackUIConfig @JvmOverloads constructor(
    // 轨道选项框配置
    var checkBoxConfig: CheckBoxConfig = CheckBoxConfig(),

    @DrawableRes
    var trackTransitionCustomIcon: Int? = null,
    @DrawableRes
    var mainTrackLeftMoveCustomIcon: Int? = null,
    @DrawableRes
    var mainTrackRightMoveCustomIcon: Int? = null,
    @DrawableRes
    var viceTrackLeftMoveCustomIcon: Int = R.drawable.editor_uibase_clip_btn_left,
    @DrawableRes
    var viceTrackRightMoveCustomIcon: Int = R.drawable.editor_uibase_clip_btn_right,
    var viceTrackHandlerWidth: Int = SizeUtil.dp2px(16F),

    @DrawableRes
    var addMediaCustomIcon: Int? = null,
    var addMediaCustomIconDrawable: Drawable? = null,
    var stickerTrackColor: Int? = null,
    var imageTrackColor: Int? = null,
    var textTrackColor: Int? = null,
    var subtitleTrackColor: Int? = null,
    var effectTrackColorDefault: Int? = null,
    var effectTrackColorAll: Int? = null,
    var audioTrackBgColor: Int? = null,
    var recordTrackBgColor: Int? = null,

    var placeHolderBg: Int? = null,
    var plugInLineColor: Int? = null,
    var slotDraggingAlpha: Float = 0.9F,
    //新主轨道高度
    var mainTrackHeight: Int? = 54,
    var mainTrackItemFrameHeight: Int? = 48,
    var mainTrackItemFrameWidth: Int? = 48,
    var slotInterval: Int? = null,
    var viceTrackHeight: Int? = null,
    var viceTrackItemFrameHeight: Int? = viceTrackHeight,
    var viceTrackItemFrameWidth: Int? = null,
    @DrawableRes
    var mainTrackNormalChangeSpeedIcon: Drawable? = null,
    @DrawableRes
    var mainTrackCurveChangeSpeedIcon: Int? = null,
    @DrawableRes
    var enableOriginalVoiceIcon:Int? = null,
    @DrawableRes
    var enableOriginalVoiceIconDrawable: Drawable? = null,
    @DrawableRes
    var disableOriginalVoiceIcon:Int? = null,
    @DrawableRes
    var disableOriginalVoiceIconDrawable: Drawable? = null,
    @DrawableRes
    var disableOriginalVoiceTip: Drawable? = null,
    var disableOriginalVoiceTipSize: Int = 12,
    var mainTrackDurationTipFontSize: Float? = 8F,
    var trackTipHeight: Float? = 14F,
    var trackTipBgDrawbleId: Int? = null,
    var showMuteIconText: Boolean = true,
    var needExceedLimitBg: Boolean = true,
    var exceedLimitFont: Typeface? = null,
    var canMoveOutOfMainVideo: Boolean = false,
    var canMoveOutOfVideos: Boolean = true,
    val minTimeScale: Float = 0.1F,
    val maxTimeScale: Float = 10.0F,
    val needSelectVideoWhenFirstInit: Boolean = true,
    val timeCursorLength: Float? = null,
    val timeCursorMarginTop: Float = 12F,
    var showCursorWhenSort: Boolean = true,
    var dropTrackLineColor: Int = R.color.pip_track_line_color,
    var dropTrackLineWidth: Int = SizeUtil.dp2px(1F),
    var showEmptyMainTrack: Boolean = true,
    var useCoverGroup: Boolean = true,
    var showSameSlotTag:Boolean = true,
    var showMuteView: Boolean = true
)
