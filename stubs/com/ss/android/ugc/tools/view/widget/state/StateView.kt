// Stand-in for the tools library's page state views (com.ss.android.ugc.tools.view.widget.state):
// a frame that shows the view provided for its current state, or nothing.
package com.ss.android.ugc.tools.view.widget.state

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

enum class CommonUiState { NONE, LOADING, EMPTY, ERROR }

interface IStateAware<STATE> {
    fun setState(state: STATE)
}

class StateView(context: Context) : FrameLayout(context), IStateAware<CommonUiState> {
    private val providers = mutableMapOf<CommonUiState, (ViewGroup) -> View>()
    private val views = mutableMapOf<CommonUiState, View>()
    var state: CommonUiState = CommonUiState.NONE
        private set

    fun updateViewProvider(state: CommonUiState, provider: (ViewGroup) -> View) {
        providers[state] = provider
        views.remove(state)?.let { removeView(it) }
        if (this.state == state) setState(state)
    }

    override fun setState(state: CommonUiState) {
        this.state = state
        views.values.forEach { it.visibility = View.GONE }
        val view = views[state] ?: providers[state]?.invoke(this)?.also {
            views[state] = it
            addView(it)
        }
        view?.visibility = View.VISIBLE
        visibility = if (view == null) View.GONE else View.VISIBLE
    }
}
