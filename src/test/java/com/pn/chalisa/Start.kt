/*
 * Runs by hand rather than as a check: it takes MainActivity through its full startup and drains
 * the main looper so the listing completes. It then prints either the empty message or one line
 * per row.
 */
package com.pn.chalisa

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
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
        if (binding.emptyMsg.visibility == View.VISIBLE) println(binding.emptyMsg.text)
        rowsOf(binding.recyclerview).forEach { println(it.text) }
    }
}

/** Lays the list out on a 1000 px square and gives its rows. */
fun rowsOf(list: RecyclerView): List<TextView> {
    val spec = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY)
    list.measure(spec, spec)
    list.layout(0, 0, 1000, 1000)
    // A RecyclerView creates rows only when laid out, and only those that fit the 1000 px height,
    // so a long list yields fewer rows than items.
    return (0 until list.childCount).map { list.getChildAt(it) as TextView }
}
