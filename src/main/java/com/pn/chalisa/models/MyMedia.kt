/*
 * A mutable holder for a media item's names and playing state.
 */
package com.pn.chalisa.models

data class MyMedia(
    var name: String = "",
    var displayName: String = "",
    var isPlaying: Boolean = false
)
