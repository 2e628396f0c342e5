package com.ss.ugc.android.editor.core

import android.os.Looper
import android.view.SurfaceView
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import com.bytedance.ies.nle.editor_jni.NLEEditor
import com.bytedance.ies.nle.editor_jni.NLEPlayerState
import com.bytedance.ies.nle.editor_jni.NLETrack
import com.bytedance.ies.nle.editor_jni.NLETrackSlot
import com.bytedance.ies.nle.mediapublic.nlesession.NLEMediaSessionPublic
import com.ss.ugc.android.editor.core.draft.DraftManager
import com.ss.ugc.android.editor.core.draft.IDraftHelper
import com.ss.ugc.android.editor.core.handler.NLEEditorHandler
import java.io.File
import java.lang.ref.WeakReference

/**
 * The editing session of an activity (one per activity, from ContextProvider.get). The preview
 * session is made by init(workspace, surface); the model lives in nleEditor from the start.
 */
class NLEEditorContext : ViewModel(), IEditorContext, LifecycleObserver {
    private var activityRef: WeakReference<FragmentActivity>? = null
    private var session: NLEMediaSessionPublic? = null
    private val variables = HashMap<String, MutableLiveData<Any?>>()

    override val activity: FragmentActivity? get() = activityRef?.get()
    override val nleEditor = NLEEditor()
    override val nleSession: NLEMediaSessionPublic
        get() = checkNotNull(session) { "editor context not initialised" }
    override val player = NLEPlayer(this)
    override val editor by lazy { NLEEditorHandler(this) }
    override val keyframeEditor = KeyframeEditor(this)

    /** A keyframe of the selected slot added or updated. */
    val keyframeUpdateEvent: LiveData<NLETrackSlot?> get() = keyframeEditor.selectKeyframe
    override var selectedTrack: NLETrack? = null
    override var selectedTrackSlot: NLETrackSlot? = null
    override var editorClientChannel: IEditorClientChannel? = null

    /** The draft store, in the configured draft folder or the app's files folder. */
    @get:JvmName("draftHelper")
    val draftManager: IDraftHelper by lazy {
        val core = EditorCoreInitializer.getInstance()
        val dir = core.draftDir ?: File(
            checkNotNull(activity?.applicationContext ?: core.appContext) { "no context for the draft store" }.filesDir,
            "editor_drafts"
        )
        DraftManager(dir)
    }

    @get:JvmName("mainTrackOf")
    val mainTrack: NLETrack get() = getMainTrack()

    internal fun attach(activity: FragmentActivity) {
        activityRef = WeakReference(activity)
        activity.lifecycle.addObserver(this)
    }

    /** Opens the preview session over this context's editor in [workspace], drawing on [surface] (again for a new surface). */
    fun init(workspace: String, surface: SurfaceView?) {
        session?.playerApi?.destroy()
        session = NLEMediaSessionPublic.create(workspace, surface, nleEditor)
    }

    /** The main track, made (empty) when the model has none yet. */
    override fun getMainTrack(): NLETrack =
        nleEditor.model.mainTrack ?: NLETrack().apply {
            setMainTrack(true)
            nleEditor.model.addTrack(this)
        }

    override fun getDraftManager(): IDraftHelper = draftManager

    override fun getString(resId: Int): String {
        val context = checkNotNull(activity ?: EditorCoreInitializer.getInstance().appContext) { "no context" }
        return context.getString(resId)
    }

    /** Sets now on the main thread, else posts. */
    override fun setVariableValue(key: String, value: Any?) {
        val data = liveData(key)
        if (Looper.myLooper() == Looper.getMainLooper()) data.value = value else data.postValue(value)
    }

    override fun getVariableValue(key: String): Any? = liveData(key).value

    override fun variableLiveData(key: String): LiveData<Any?> = liveData(key)

    @Synchronized
    private fun liveData(key: String) = variables.getOrPut(key) { MutableLiveData() }

    private var playingAtPause = false

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        session?.let {
            playingAtPause = it.playerApi.state() == NLEPlayerState.STARTED
            player.pause()
        }
    }

    /** Playback that the pause stopped goes on. */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        if (playingAtPause) session?.let { player.play() }
        playingAtPause = false
    }

    override fun onCleared() {
        session?.playerApi?.destroy()
        session = null
    }
}
