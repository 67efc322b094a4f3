/*
 * A button whose label and color follow an integer state from its callers: 1 gives Pause on
 * orange, any other value gives Play on green, and it starts showing Play.
 */
package com.pn.chalisa.customviews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatButton
import com.pn.chalisa.R

/**
 * State 1 is playing, so the button offers "Pause"; state 2 is paused or stopped, so it offers
 * "Play". Fading only changes the alpha: the button stays visible and clickable.
 */
class PlayPauseButton(context: Context, attrs: AttributeSet?) : AppCompatButton(context, attrs) {

    init {
        setTextColor(Color.WHITE)
        setState(2)
    }

    fun setState(state: Int) {
        setText(if (state == 1) R.string.pause else R.string.play)
        setBackgroundColor(if (state == 1) Color.rgb(230, 120, 0) else Color.rgb(0, 130, 60))
    }

    fun fadeIn() {
        animate().alpha(1f)
    }

    fun fadeOut() {
        // Dims to 0.6 alpha through the view's animator; fadeIn brings it back to 1.
        animate().alpha(0.6f)
    }
}
