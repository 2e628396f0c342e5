/*
 * Builds the console bar under the editor preview: a ConstraintLayout that inflates its own layout
 * and shows play/pause, undo, redo, full-screen and keyframe controls, plus current and total time
 * labels. Icons start from ThemeStore values, and positive XML resource ids replace them; XML
 * attributes may also replace the text colours and alphas for the normal and over-limit states.
 * Child views are looked up lazily by the ids from the IConsoleBarView getters, so each lookup
 * runs only after init has inflated the layout. The caller pushes play state, enable state, times
 * and keyframe status in through the override callbacks. After construction, the only state that
 * changes is whether the over-limit toast has been shown.
 */
package com.ss.ugc.android.editor.main.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.ss.ugc.android.editor.base.theme.ThemeStore
import com.ss.ugc.android.editor.components.base.console.PlayViewState
import com.ss.ugc.android.editor.components.base.console.view.IConsoleBarView
import com.ss.ugc.android.editor.core.utils.FileUtil
import com.ss.ugc.android.editor.core.utils.Toaster
import com.ss.ugc.android.editor.main.R
import com.volcengine.ckbase.CKAppConfig
import kotlin.math.floor

class CKDefaultConsoleBarView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), IConsoleBarView {
    /**
     * Set once the over-limit toast appears and never cleared here, so the toast shows at most
     * once for each instance of this view.
     */
    private var hasShowExceedLimitToast = false
    /**
     * Lazy, so findViewById runs after init has inflated the layout; the !! depends on the getter
     * returning a non-null id.
     */
    private val playView: View? by lazy { findViewById(getPlayViewId()!!) }
    private val fullScreenView: View? by lazy { findViewById(getFullScreenViewId()!!) }
    private val undoView: View? by lazy { findViewById(getUndoViewId()!!) }
    private val redoView: View? by lazy { findViewById(getRedoViewId()!!) }
    private val currentTimeView: View? by lazy {
        findViewById(R.id.tv_current_time)
    }
    private val totalTimeView: View? by lazy {
        findViewById(R.id.tv_total_time)
    }
    private val exceedLimitLabel: View? by lazy {
        findViewById(R.id.exceedLimitLabel)
    }
    private val ivExceedLimit: View? by lazy {
        // Stays null while getExceedLimitHintViewId returns null; it resolves to a view only when
        // that getter supplies an id.
        getExceedLimitHintViewId()?.let { findViewById<View>(it) }
    }
    private val timeSplit: View? by lazy { findViewById(R.id.tv_time_split) }
    private val addKeyframeView: ImageView? by lazy { findViewById<ImageView>(getKeyFrameViewId()!!) }
    /**
     * These are the defaults when no XML attributes are given; init may replace them from the
     * styleable.
     */
    private var hitLimitTextColor = ContextCompat.getColor(context, R.color.console_bar_out_of_time_limit_color)
    private var normalTextColor = ContextCompat.getColor(context, R.color.white)
    private var normalTextAlpha = 0.34f
    private var hitLimitTextAlpha = 1f

    init {
        // This must run before any lazy view is read, because each lazy view calls findViewById on
        // this layout.
        LayoutInflater.from(context).inflate(R.layout.ck_editor_main_console_bar_layout, this)
        // A value of 0 means the view keeps the drawable already set in the inflated layout.
        var playIcon = ThemeStore.playIconRes ?: 0
        var undoIcon = ThemeStore.undoIconRes ?: 0
        var redoIcon = ThemeStore.redoIconRes ?: 0
        var fullScreenIcon = 0
        var exceedLimitIcon = 0
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.DefaultConsoleBarView)
            typedArray.getResourceId(R.styleable.DefaultConsoleBarView_playViewSrc, 0).apply {
                // getResourceId returns the default 0 when the attribute is absent, so only a
                // positive id replaces the theme icon.
                if (this > 0) {
                    playIcon = this
                }
            }
            typedArray.getResourceId(R.styleable.DefaultConsoleBarView_undoViewSrc, 0).apply {
                if (this > 0) {
                    undoIcon = this
                }
            }
            typedArray.getResourceId(R.styleable.DefaultConsoleBarView_redoViewSrc, 0).apply {
                if (this > 0) {
                    redoIcon = this
                }
            }
            typedArray.getResourceId(R.styleable.DefaultConsoleBarView_fullscreenViewSrc, 0).apply {
                if (this > 0) {
                    fullScreenIcon = this
                }
            }
            typedArray.getResourceId(R.styleable.DefaultConsoleBarView_exceedLimitViewSrc, 0).apply {
                if (this > 0) {
                    exceedLimitIcon = this
                }
            }
            normalTextColor = typedArray.getColor(R.styleable.DefaultConsoleBarView_textColor, normalTextColor)
            hitLimitTextColor = typedArray.getColor(R.styleable.DefaultConsoleBarView_hitLimitTextColor, hitLimitTextColor)
            // The alphas fall back to the literal defaults 0.34 and 1, not to the current field
            // values as the colours do.
            normalTextAlpha = typedArray.getFloat(R.styleable.DefaultConsoleBarView_textAlpha, 0.34f)
            hitLimitTextAlpha = typedArray.getFloat(R.styleable.DefaultConsoleBarView_hitLimitTextAlpha, 1f)
            // The TypedArray must not be read after recycle.
            typedArray.recycle()
        }
        // This is a hard cast, so the play, undo, redo and full-screen views in the layout must be
        // ImageViews or construction throws ClassCastException.
        if (playIcon > 0) {
            (playView as ImageView).setImageResource(playIcon)
        }
        if (undoIcon > 0) {
            (undoView as ImageView).setImageResource(undoIcon)
        }
        if (redoIcon > 0) {
            (redoView as ImageView).setImageResource(redoIcon)
        }
        if (fullScreenIcon > 0) {
            (fullScreenView as ImageView).setImageResource(fullScreenIcon)
        }
        // This is a safe cast because this view may not exist.
        if (exceedLimitIcon > 0) {
            (ivExceedLimit as? ImageView)?.setImageResource(exceedLimitIcon)
        }
        // The keyframe button starts unselected: GONE for the Lite and Mini product types, and
        // INVISIBLE for all others.
        updateKeyframeIcon(false, false)

    }

    override fun onCreateView(): View {
        return this
    }

    override fun getPlayViewId(): Int? {
        return R.id.iv_play
    }

    override fun getFullScreenViewId(): Int? {
        return R.id.iv_full_screen
    }

    override fun getExceedLimitHintViewId(): Int? {
        return null
    }

    override fun getExtensionViewIds(): List<Int>? {
        return null
    }

    override fun getUndoViewId(): Int? {
        return R.id.iv_editor_pre
    }

    override fun getRedoViewId(): Int? {
        return R.id.iv_editor_behind
    }

    override fun getKeyFrameViewId(): Int? {
        return R.id.iv_add_keyframe
    }

    /** Shown while a clip is selected, where the product type has keyframes; selected once the clip has some. */
    override fun updateKeyframeIcon(supportKeyframe: Boolean, hasKeyframe: Boolean) {
        // GONE takes the button out of the layout; INVISIBLE hides it but keeps its space.
        addKeyframeView?.visibility = when {
            !buildTypeSupportKeyframe() -> View.GONE
            supportKeyframe -> View.VISIBLE
            else -> View.INVISIBLE
        }
        addKeyframeView?.isSelected = hasKeyframe
    }

    private fun buildTypeSupportKeyframe(): Boolean {
        // The product type strings Lite and Mini turn keyframes off; any other value, including an
        // unknown one, turns them on.
        return when (CKAppConfig.getProductType()) {
            "Lite", "Mini" -> false
            else -> true
        }
    }

    /**
     * A disabled view stops taking clicks and dims to 0.34 alpha; an enabled view returns to full
     * opacity.
     */
    override fun onViewStateChanged(targetView: View, enable: Boolean) {
        if (!enable) {
            targetView.apply {
                isClickable = false
                alpha = 0.34f
                isEnabled = false
            }
        } else {
            targetView.apply {
                isClickable = true
                alpha = 1F
                isEnabled = true
            }
        }
    }

    override fun onPlayViewStateChanged(state: PlayViewState) {
        // isActivated follows the PLAY state, and the icon shows pause while playing and play
        // otherwise.
        playView?.isActivated = state == PlayViewState.PLAY
        (playView as? ImageView)?.let {
            if (state == PlayViewState.PLAY) {
                it.setImageResource(R.drawable.cke_main_consolebar_ic_pause)
            } else {
                it.setImageResource(R.drawable.cke_main_consolebar_ic_play)
            }
        }
    }

    override fun onCurrentPlayTimeChanged(currentPlayTime: Long, maxLimitTimeMills: Long?) {
        val tv = currentTimeView as? TextView
        val time = timeSplit as? TextView
        // With no limit, the colours stay as last set and only the text changes.
        if (maxLimitTimeMills != null) {
            // This compares whole seconds: the current time is floored and the limit is
            // integer-divided. For example, a limit of 15500 ms gives 15, so 15000 ms of playback
            // already counts as at the limit.
            if (floor(currentPlayTime / 1000.0) >= maxLimitTimeMills / 1000) {
                tv?.setTextColor(hitLimitTextColor)
                time?.setTextColor(hitLimitTextColor)
                time?.alpha = hitLimitTextAlpha
                tv?.alpha = hitLimitTextAlpha
            } else {
                tv?.setTextColor(normalTextColor)
                time?.setTextColor(normalTextColor)
                tv?.alpha = normalTextAlpha
                time?.alpha = normalTextAlpha
            }
        }
        // The text is updated on every call, whether or not a limit applies.
        tv?.text = FileUtil.stringForTime(currentPlayTime.toInt())
    }

    override fun onTotalPlayTimeChanged(totalPlayTime: Long, maxLimitTimeMills: Long?) {
        val tv = totalTimeView as? TextView
        if (maxLimitTimeMills != null) {
            // Unlike the current time, this compares raw milliseconds. With a limit of 60000, a
            // total of 60000 ms highlights the label but shows no toast; 60001 ms also shows the
            // toast, once.
            if (totalPlayTime >= maxLimitTimeMills) {
                if (!hasShowExceedLimitToast && totalPlayTime > maxLimitTimeMills) {
                    Toaster.show(R.string.ck_exceed_limit_toast)
                    hasShowExceedLimitToast = true
                }
                exceedLimitLabel?.visibility = View.VISIBLE
                tv?.setTextColor(hitLimitTextColor)
                tv?.alpha = hitLimitTextAlpha
            } else {
                // Dropping back under the limit hides the label and restores the normal colours,
                // but the toast flag stays set.
                exceedLimitLabel?.visibility = View.GONE
                tv?.setTextColor(normalTextColor)
                tv?.alpha = normalTextAlpha
            }
        }
        tv?.text = FileUtil.stringForTime(totalPlayTime.toInt())
    }
}
