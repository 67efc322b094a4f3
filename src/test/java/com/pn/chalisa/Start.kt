package com.pn.chalisa

import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Starts MainActivity as the launcher does, under Robolectric (its host here), on the bucket folder
 * that -Dstorage.bucket names, and prints what it shows. Run only by name: see README.md.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val binding = Robolectric.buildActivity(MainActivity::class.java).setup().get().binding
        shadowOf(Looper.getMainLooper()).idle()
        val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
        binding.recyclerview.measure(spec, spec)
        binding.recyclerview.layout(0, 0, 1000, 1000)
        if (binding.emptyMsg.visibility == View.VISIBLE) println(binding.emptyMsg.text)
        for (i in 0 until binding.recyclerview.childCount) println((binding.recyclerview.getChildAt(i) as TextView).text)
    }
}
