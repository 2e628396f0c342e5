/*
 * Contract for the home screen's entry actions, the license gate and forwarding activity results.
 */
package com.volcengine.ckone.home

import android.content.Intent

interface ICKHomeDelegate {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun startRecord()

    fun startDuet()

    fun startDraft()

    fun startEditor()

    fun checkAuth(authAction: (() -> Unit)?)
}
