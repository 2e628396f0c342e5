package com.talnenor.ui.exten

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/** The main thread, entered at once when already on it. */
val fastMain: CoroutineContext = Dispatchers.Main.immediate
