/*
 * Inflates activity_main and looks up each view once by id, giving callers typed references to the
 * list, empty message, player controls and ad container. The root must be a LinearLayout and every
 * id must exist with the declared type, else a cast or !! throws while the binding is built.
 */
package com.pn.chalisa.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pn.chalisa.R
import com.pn.chalisa.customviews.PlayPauseButton

/**
 * Written by hand as view binding would generate it from layout/activity_main.xml.
 */
class ActivityMainBinding private constructor(val root: LinearLayout) {
    val emptyMsg: TextView = root.findViewById(R.id.empty_msg)!!
    val ui: LinearLayout = root.findViewById(R.id.ui)!!
    val recyclerview: RecyclerView = root.findViewById(R.id.recyclerview)!!
    val mediaControl: LinearLayout = root.findViewById(R.id.media_control)!!
    val title: TextView = root.findViewById(R.id.title)!!
    val btnPlayPause: PlayPauseButton = root.findViewById(R.id.btn_play_pause)!!
    val progress: ProgressBar = root.findViewById(R.id.progress)!!
    val seekbar: SeekBar = root.findViewById(R.id.seekbar)!!
    val txtCurrentTime: TextView = root.findViewById(R.id.txt_current_time)!!
    val txtTime: TextView = root.findViewById(R.id.txt_time)!!
    val adContainer: FrameLayout = root.findViewById(R.id.ad_container)!!

    companion object {
        /**
         * With no parent, the root's layout_ attributes from the XML are ignored, and the caller
         * must attach root itself.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null, false) as LinearLayout)
    }
}
