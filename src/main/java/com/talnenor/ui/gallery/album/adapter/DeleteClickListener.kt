/*
 * Callback for a row's delete area, given the clicked row's position.
 */
package com.talnenor.ui.gallery.album.adapter

interface DeleteClickListener {

    fun onDeleteLayoutClick(position: Int)

}
