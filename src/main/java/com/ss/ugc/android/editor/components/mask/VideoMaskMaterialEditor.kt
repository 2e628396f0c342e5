/*
 * Keeps the mask of the selected video slot in sync between the NLE model and an on-screen mask
 * overlay. When a slot is selected, updataMaskData copies the first mask segment's geometry into
 * fields and picks a presenter by mask type. updateMask then hands that presenter the slot rect
 * plus those fields, and dispatchDraw lets it paint. Gestures on a slot with masks go to the
 * presenter instead of the default material handling; the presenter reports back through the
 * shared VideoMaskGestureListener, which writes the fields into the mask segment and commits.
 * onAttached must run first, because presenters are only built while a parent view is held.
 */
package com.ss.ugc.android.editor.components.mask

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Point
import android.graphics.PointF
import android.text.TextUtils
import android.view.MotionEvent
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProviders
import com.bytedance.ies.nle.editor_jni.NLEModel
import com.bytedance.ies.nle.editor_jni.NLESegmentVideo
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.ss.ugc.android.editor.components.mask.MaterialVideoMask.ResourceType
import com.ss.ugc.android.editor.components.mask.presenter.CircleMaskPresenter
import com.ss.ugc.android.editor.components.mask.presenter.GeometricMaskPresenter
import com.ss.ugc.android.editor.components.mask.presenter.LineMaskPresenter
import com.ss.ugc.android.editor.components.mask.presenter.MirrorMaskPresenter
import com.ss.ugc.android.editor.components.mask.presenter.RoundRectMaskPresenter
import com.ss.ugc.android.editor.core.ContextProvider
import com.ss.ugc.android.editor.core.NLEEditorContext
import com.ss.ugc.android.editor.core.event.UpdateRotateEvent
import com.ss.ugc.android.editor.core.getNLEEditor
import com.ss.ugc.android.editor.core.setVariable
import com.ss.ugc.android.editor.preview.PreviewPanelViewModel
import com.ss.ugc.android.editor.preview.RefreshLevel
import com.ss.ugc.android.editor.preview.editor.IMaterialEditor
import com.ss.ugc.android.editor.preview.material.IMaterial
import com.ss.ugc.android.editor.preview.model.MaterialRect
import com.ss.ugc.android.editor.preview.utils.SizeUtil

open class VideoMaskMaterialEditor : IMaterialEditor {

    private var editorContext: NLEEditorContext? = null
    private var previewPanelViewModel: PreviewPanelViewModel? = null
    private var isAttached = false
    private var viewParent: FrameLayout? = null
    /**
     * Mask type of the current presenter; a new presenter is built only when this changes. When it
     * is NONE, maskPresenter is null.
     */
    var maskType = ResourceType.NONE
    var videoMaskListener: VideoMaskGestureListener? = null
    private var selectedSlotRect: MaterialRect? = null
    private var selectedSlot: NLETrackSlot? = null
    private var maskPresenter: AbstractMaskPresenter? = null
    private var maskWidth = 0f
    private var maskHeight = 0f
    /**
     * Mask center in the mask segment's relative units, not pixels; calcMaskCenterPoint turns it
     * into maskCenterPointX/Y.
     */
    private var maskCenterX = 0f
    private var maskCenterY = 0f
    private var maskRotate = 0f
    private var maskFeather = 0f
    private var maskRoundCorner = 0f
    private var maskInvert = false
    private var maskResPath = ""

    override val materialPositionLiveData: LiveData<Point> = MutableLiveData(null)

    /**
     * Scratch matrix reused by onMaterialMove, which resets it after each use so no rotation
     * carries over to the next call.
     */
    private val matrix = Matrix()

    /**
     * Outline color and stroke given to each presenter when it is created; later changes reach
     * only presenters built afterwards.
     */
    private var colorInt = Color.parseColor("#FACE15")
    private var stroke = SizeUtil.dp(1.5f)

    private var maskCenterPointX = 0f
    private var maskCenterPointY = 0f

    override fun onMaterialDoubleClick(
        track: NLETrack,
        slot: NLETrackSlot,
        event: MotionEvent
    ): Boolean {
        return super.onMaterialDoubleClick(track, slot, event)
    }

    override fun onMaterialSingleClick(
        track: NLETrack,
        slot: NLETrackSlot,
        event: MotionEvent
    ): Boolean {
        return super.onMaterialSingleClick(track, slot, event)
    }

    override fun onAttached(
        activity: FragmentActivity,
        viewParent: FrameLayout,
        material: IMaterial
    ) {
        // Stores the editor context and parent view that gesture commits and createPresenter
        // depend on.
        editorContext = ContextProvider.get(activity)
        isAttached = true
        this.viewParent = viewParent
        previewPanelViewModel = ViewModelProviders.of(activity).get(PreviewPanelViewModel::class.java)
    }

    override fun onDetached(viewParent: FrameLayout?, material: IMaterial) {
        isAttached = false
        // viewParent is cleared before updataMaskData runs, so a presenter rebuilt there comes out
        // null.
        this.viewParent = null
        selectedSlotRect = null
        selectedSlot = null
        updataMaskData(null, null)
        previewPanelViewModel?.notifyInvalidate()
    }

    override fun onSlotSelected(
        track: NLETrack,
        slot: NLETrackSlot,
        materialRect: MaterialRect
    ) {
        selectedSlotRect = materialRect
        selectedSlot = slot
        // Mask data must be loaded before updateMask, which reads the fields and the derived
        // center point set here.
        updataMaskData(slot, materialRect)
        updateMask()
        previewPanelViewModel?.notifyInvalidate()
    }

    override fun onSlotUnSelected() {
        selectedSlotRect = null
        selectedSlot = null
        updataMaskData(null, null)
    }

    /**
     * Takes the first mask of the slot. Mask data is used only when that segment has an effect
     * mask with a non-empty resource file and a rect is given; otherwise the editor falls back to
     * NONE.
     */
    fun updataMaskData(slot: NLETrackSlot?, rectInfo: MaterialRect?) {
        val maskInfo = slot?.masks?.let {
            return@let if (it.count() > 0) {
                it.first()?.segment
            } else {
                null
            }
        }
        if (maskInfo != null && maskInfo.effectSDKMask != null && rectInfo != null && !TextUtils.isEmpty(maskInfo.effectSDKMask.resourceFile)) {
            maskWidth = maskInfo.width
            maskHeight = maskInfo.height
            maskCenterX = maskInfo.centerX
            maskCenterY = maskInfo.centerY
            maskRotate = maskInfo.rotation
            maskFeather = maskInfo.feather
            maskRoundCorner = maskInfo.roundCorner
            maskInvert = maskInfo.invert

            maskResPath = maskInfo.effectSDKMask.resourceFile
            val temType = ResourceType.parseName(maskInfo.maskType)
            // A slot whose mask has the same type keeps the current presenter, so only its info is
            // refreshed later.
            if (maskType != temType) {
                maskType = temType
                maskPresenter = createPresenter(maskType)
                maskPresenter?.setMaskPaintColor(colorInt)
                maskPresenter?.setMaskPaintStroke(stroke)
            }
            // Must follow the field copies above, since it reads maskCenterX and maskCenterY.
            calcMaskCenterPoint(rectInfo)
        } else {
            // Already cleared, so the reset below is skipped and the presenter stays null.
            if (maskType == ResourceType.NONE) return
            maskType = ResourceType.NONE
            maskWidth = 0f
            maskHeight = 0f
            maskCenterX = 0f
            maskCenterY = 0f
            maskRotate = 0f
            maskFeather = 0f
            maskRoundCorner = 0f
            maskInvert = false
            maskResPath = "maskInfo.effectSDKMask.resourceFile"
            // For NONE this always yields null, which removes the overlay.
            maskPresenter = createPresenter(maskType)
        }
    }

    private fun createPresenter(videoMask: ResourceType): AbstractMaskPresenter? {
        // Without a parent view no presenter can be drawn, so the method falls through and returns
        // null for every type.
        viewParent?.apply {
            // Ensures the shared listener exists before it is force-unwrapped for the presenter
            // below.
            createListener()
            return when (videoMask) {
                ResourceType.LINE -> LineMaskPresenter(this, videoMaskListener!!)
                ResourceType.MIRROR -> MirrorMaskPresenter(
                    this,
                    this@VideoMaskMaterialEditor.videoMaskListener!!
                )
                ResourceType.CIRCLE -> CircleMaskPresenter(
                    this,
                    this@VideoMaskMaterialEditor.videoMaskListener!!
                )
                ResourceType.RECTANGLE -> RoundRectMaskPresenter(
                    this,
                    this@VideoMaskMaterialEditor.videoMaskListener!!
                )
                ResourceType.GEOMETRIC_SHAPE -> GeometricMaskPresenter(
                    this,
                    this@VideoMaskMaterialEditor.videoMaskListener!!
                )
                ResourceType.NONE -> null
            }
        }
        return null
    }

    private fun updateMask() {
        // Without a selected slot that has masks, the presenter gets null and draws nothing.
        if (hasMask() && selectedSlotRect != null) {
            maskPresenter?.updateMaskInfo(
                MaskPresenterInfo(
                    selectedSlotRect!!.width,
                    selectedSlotRect!!.height,
                    selectedSlotRect!!.centerX,
                    -selectedSlotRect!!.centerY,
                    selectedSlotRect!!.rotate,
                    maskWidth,
                    maskHeight,
                    maskCenterX,
                    maskCenterY,
                    maskCenterPointX,
                    maskCenterPointY,
                    maskRotate,
                    maskFeather,
                    maskRoundCorner,
                    maskInvert,
                    maskResPath
                )
            )
        } else {
            maskPresenter?.updateMaskInfo(null)
        }
    }

    /**
     * Lazily creates one listener that every presenter shares, so later calls return the same
     * instance.
     */
    open fun createListener(): VideoMaskGestureListener {
        if (videoMaskListener == null) {
            videoMaskListener = VideoMaskGestureListener()
        }
        return videoMaskListener!!
    }

    // Maps the mask's relative center into the rotated slot rect's coordinates.
    private fun calcMaskCenterPoint(rectInfo: MaterialRect) {
        // Example: maskCenterX 0.5, maskCenterY 0.5, rect 200 by 100, rotate 0, center (300, 400)
        // gives offsets (50, 25) and a center point of (350, 375), since the Y offset is
        // subtracted.
        val x = maskCenterX * rectInfo.width / 2f
        val y = maskCenterY * rectInfo.height / 2f
        val tempMatrix = Matrix()
        tempMatrix.setRotate(-rectInfo.rotate.toFloat())
        val fa = floatArrayOf(x, y)
        tempMatrix.mapPoints(fa)
        maskCenterPointX = rectInfo.centerX + fa[0]
        maskCenterPointY = rectInfo.centerY - fa[1]
    }

    /**
     * True only when a slot is selected and it holds at least one mask; every gesture handler
     * below checks this first.
     */
    private fun hasMask(): Boolean {
        return selectedSlot?.let {
            // Passes when the slot has at least one mask.
            if ((it.masks?.size ?: 0) > 0) {
                return true
            }
            return false
        } ?: return false
    }

    /**
     * Always returns false so the touch is never consumed; on ACTION_DOWN over a masked slot it
     * only primes the presenter's move, rotate and scale state.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            if (hasMask()) {
                maskPresenter?.onMoveBegin(event.x, event.y)
                maskPresenter?.onRotateBegin()
                maskPresenter?.onScaleBegin()
            }
        }
        return false
    }

    override fun onMaterialMove(
        track: NLETrack,
        slot: NLETrackSlot,
        pointerCount: Int,
        deltaX: Float,
        deltaY: Float,
        deltaCanvasX: Float,
        deltaCanvasY: Float
    ): Boolean {
        // Gestures with more than one finger are left to the scale and rotation callbacks.
        if (pointerCount > 1) {
            return false
        }
        if (hasMask()) {
            selectedSlotRect?.apply {
                // Rotates the screen delta into the slot's unrotated frame and scales it to a
                // fraction of the rect. Example: rotate 90, delta (10, 0) maps to (0, -10), so
                // with a 200 by 100 rect the presenter gets onMove(0, 0.1).
                matrix.setRotate(-rotate.toFloat())
                val f = floatArrayOf(deltaX, deltaY)
                matrix.mapPoints(f)
                matrix.reset()
                val x = f[0] / width
                val y = f[1] / height
                maskPresenter?.onMove(x, -y)
                return true
            }
            // Reached only when the slot has masks but no rect is stored; the move is then not
            // handled.
            return false
        }
        return super.onMaterialMove(
            track, slot, pointerCount, deltaX, deltaY, deltaCanvasX, deltaCanvasY
        )
    }

    override fun onMaterialScale(
        track: NLETrack,
        slot: NLETrackSlot,
        deltaScale: Float
    ): Boolean {
        if (hasMask()) {
            // While a mask exists, pinch changes the mask, not the slot.
            maskPresenter?.onScale(deltaScale)
            return true
        }
        return super.onMaterialScale(track, slot, deltaScale)
    }

    override fun onMaterialRotation(
        track: NLETrack,
        slot: NLETrackSlot,
        deltaDegree: Int
    ): Boolean {
        if (hasMask()) {
            // The degree delta is negated before it reaches the presenter.
            maskPresenter?.onRotation(-deltaDegree.toFloat())
            return true
        }
        return super.onMaterialRotation(track, slot, deltaDegree)
    }

    override fun onOperationFinish(
        click: Boolean,
        doubleClick: Boolean,
        move: Boolean,
        scale: Boolean,
        rotate: Boolean
    ): Boolean {
        if (hasMask()) {
            // Ends the presenter's gesture before the default finish handling runs.
            maskPresenter?.onUp()
        }
        return super.onOperationFinish(click, doubleClick, move, scale, rotate)
    }

    /**
     * Receives mask geometry from the presenter, updates the editor's fields and pushes them to
     * the model through onMaskChange.
     */
    inner class VideoMaskGestureListener : IMaskGestureCallback {
        override fun onMaskMove(maskCenter: PointF) {
            // A zero offset is ignored, so no commit happens for an idle move.
            if (maskCenter.x != 0f || maskCenter.y != 0f) {
                maskCenterX += maskCenter.x
                maskCenterY += maskCenter.y
                onMaskChange()
            }
        }

        override fun onSizeChange(width: Float, height: Float) {
            if (maskWidth != width || maskHeight != height) {
                maskWidth = width
                maskHeight = height
                onMaskChange()
            }
        }

        override fun onRotationChange(degrees: Float) {
            // Keeps the angle below 360 in size; Kotlin's remainder keeps the sign, so 370 becomes
            // 10 and -370 becomes -10.
            maskRotate = degrees % 360f
            onMaskChange()
            // Publishes the new angle as editor variables even when it has not changed, unlike the
            // size and corner callbacks.
            editorContext?.setVariable(
                "update_rotate_degree",
                UpdateRotateEvent(true, maskRotate.toString())
            )
            editorContext?.setVariable(
                "current_rotate_degree",
                maskRotate
            )
        }

        override fun onRoundCornerChange(corner: Float) {
            if (corner != maskRoundCorner) {
                maskRoundCorner = corner
                onMaskChange()
            }
        }

        /**
         * Writes every mask field into the slot's first mask segment, then records a keyframe and
         * commits, only when the slot's main segment is a video.
         */
        fun onMaskChange() {
            val slot = selectedSlot
            var videoSegment = slot?.mainSegment
            if (NLESegmentVideo.dynamicCast(videoSegment) != null) {
                val segmentMask = slot?.masks?.firstOrNull()?.segment
                segmentMask?.apply {
                    centerX = maskCenterX
                    centerY = maskCenterY
                    width = maskWidth
                    height = maskHeight
                    rotation = maskRotate
                    feather = maskFeather
                    roundCorner = maskRoundCorner
                    invert = maskInvert
                }
                editorContext?.keyframeEditor?.addOrUpdateKeyframe()
                editorContext?.getNLEEditor()?.commit()
            }
        }

    }

    override fun onMaterialCoordinateChanged(
        slot: NLETrackSlot,
        transX: Float,
        transY: Float,
        commitNleModel: RefreshLevel
    ) {
    }

    override fun onTimeLineChanged(timeLine: Long) {
    }

    override fun onNLEModelChanged(nleModel: NLEModel) {
    }

    /**
     * Draws nothing when no presenter exists.
     */
    override fun dispatchDraw(canvas: Canvas) {
        maskPresenter?.dispatchDraw(canvas)
    }

    /**
     * A value of 0 is ignored and the current color is kept; returns this so calls can be chained.
     */
    fun updateMaskPaintColor(@ColorInt colorInt: Int): VideoMaskMaterialEditor {
        if (colorInt == 0) {
            return this
        }
        this.colorInt = colorInt
        return this
    }

    fun updateMaskPaintStroke(stroke: Float): VideoMaskMaterialEditor {
        // Zero or negative widths are ignored; returns this for chaining.
        if (stroke <= 0f) {
            return this
        }
        this.stroke = stroke
        return this
    }

}
