/*
 * Gives both players one PlayState enum by mapping either engine's state type onto it, and
 * declares the state, duration, start, pause and release calls that each player must provide.
 */
package com.talnenor.solution.player

import com.bytedance.ies.talnenor.cut_android.TemplatePlayer
import com.bytedance.ies.nle.editor_jni.NLEPlayerState

abstract class BasePlayer {
    enum class PlayState {
        UNKNOWN,
        IDLE,
        ERROR,
        PLAYING,
        PAUSED,
        SEEKING,
    }

    /**
     * Both STOPPED and IDLE become IDLE, and any other engine state falls to UNKNOWN, so ERROR
     * never comes from this overload.
     */
    internal fun getPlayState(state: NLEPlayerState): PlayState {
        return when (state) {
            NLEPlayerState.STARTED -> {
                PlayState.PLAYING
            }
            NLEPlayerState.PAUSED -> {
                PlayState.PAUSED
            }
            NLEPlayerState.SEEKING -> {
                PlayState.SEEKING
            }
            NLEPlayerState.STOPPED -> {
                PlayState.IDLE
            }
            NLEPlayerState.IDLE -> {
                PlayState.IDLE
            }
            else -> {
                PlayState.UNKNOWN
            }
        }
    }

    /**
     * States from the template engine map one to one where a matching entry exists; any unlisted
     * state gives UNKNOWN.
     */
    internal fun getPlayState(state: TemplatePlayer.State): PlayState {
        return when (state) {
            TemplatePlayer.State.UNKNOWN -> {
                PlayState.UNKNOWN
            }
            TemplatePlayer.State.IDLE -> {
                PlayState.IDLE
            }
            TemplatePlayer.State.ERROR -> {
                PlayState.ERROR
            }
            TemplatePlayer.State.PLAYING -> {
                PlayState.PLAYING
            }
            TemplatePlayer.State.PAUSED -> {
                PlayState.PAUSED
            }
            else -> {
                PlayState.UNKNOWN
            }
        }
    }

    abstract fun getState(): PlayState

    abstract fun getDuration(): Long

    abstract fun start()

    abstract fun pause()

    abstract fun release()
}
