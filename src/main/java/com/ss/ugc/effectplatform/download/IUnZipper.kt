/*
 * Contract for unpacking the archive at a given path; the Boolean reports the outcome.
 */
package com.ss.ugc.effectplatform.download

interface IUnZipper {
    fun execUnZip(zipFilePath: String): Boolean
}
