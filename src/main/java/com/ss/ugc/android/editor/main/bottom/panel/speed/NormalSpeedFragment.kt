package com.ss.ugc.android.editor.main.bottom.panel.speed

import android.os.Bundle
import android.view.View
import com.ss.ugc.android.editor.core.vm.EditViewModelFactory
import com.ss.ugc.android.editor.main.R
import com.ss.ugc.android.editor.main.bottom.panel.common.FunctionPanelFragment

/**
 * Speed of the selected clip or sound: a pick of a speed, or of keeping the tone; the view model's
 * state applies each pick as one undo point.
 */
class NormalSpeedFragment : FunctionPanelFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val viewModel = EditViewModelFactory.viewModelProvider(requireActivity()).get(NormalSpeedViewModel::class.java)
        viewModel.updateCurrentSpeed()
        val items = SPEEDS.map { "${it}x" } + getString(R.string.ck_keep_tone)
        setList(getString(R.string.ck_normal_speed), items) {
            viewModel.dispatch(
                if (it < SPEEDS.size) NormalSpeedIntent.SpeedSelected(SPEEDS[it]) else NormalSpeedIntent.ToneIconClicked
            )
        }
        super.onViewCreated(view, savedInstanceState)
        viewModel.normalSpeedViewState.observe(viewLifecycleOwner) { state ->
            if (state.neeDone) viewModel.changeSpeed(state.currentSpeed, state.keepTone)
        }
    }

    companion object {
        private val SPEEDS = listOf(0.5f, 1f, 2f, 3f, 5f, 10f)
    }
}
