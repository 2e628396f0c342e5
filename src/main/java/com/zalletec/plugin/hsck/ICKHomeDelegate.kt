/*
 * Contract for launching the home screen's creation flows and the license check.
 */
package com.zalletec.plugin.hsck

interface ICKHomeDelegate {

    fun startRecord()

    fun startDuet()

    fun startDraft()

    fun startSame()

    fun startEditor()

    fun checkAuth(authAction: (() -> Unit)?)
}
