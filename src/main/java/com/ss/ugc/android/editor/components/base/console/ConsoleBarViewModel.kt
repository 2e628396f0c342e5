package com.ss.ugc.android.editor.components.base.console

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The state of the console bar and the events of its controls.
 */
class ConsoleBarViewModel : ViewModel() {
    val consoleBarEvent = MutableLiveData<ConsoleBarEvent>()
    val playViewState = MutableLiveData<PlayViewState>()
    val undoViewEnabled = MutableLiveData(false)
    val redoViewEnabled = MutableLiveData(false)
    val currentPlayTime = MutableLiveData<Long>()
    val totalPlayTime = MutableLiveData<Long>()
}
