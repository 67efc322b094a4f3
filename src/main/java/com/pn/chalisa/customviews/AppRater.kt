/*
 * Gates a rating dialog on a launch counter kept in the private apprater preferences: each call
 * checks the opt-out flag, saves the bumped count, and from the threshold on shows the dialog
 * every time.
 */
package com.pn.chalisa.customviews

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import com.pn.chalisa.R

/**
 * Counts the calls in SharedPreferences and, once the count reaches LAUNCHES_UNTIL_PROMPT, asks the
 * user to rate the app, unless the user has declined or rated already.
 */
object AppRater {
    private const val LAUNCHES_UNTIL_PROMPT = 3

    fun appLaunched(context: Context, activity: Activity) {
        val prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE)
        if (prefs.getBoolean("dontshowagain", false)) return
        // Saved before the check, so calls 1 and 2 only count and call 3 prompts; a dismissal
        // without any button prompts again on the next call.
        val count = prefs.getInt("launch_count", 0) + 1
        prefs.edit().putInt("launch_count", count).apply()
        if (count < LAUNCHES_UNTIL_PROMPT) return

        AlertDialog.Builder(activity)
            .setMessage(R.string.rate_message)
            .setPositiveButton(R.string.rate) { _, _ ->
                prefs.edit().putBoolean("dontshowagain", true).apply()
                activity.startActivity(
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
                )
            }
            .setNeutralButton(R.string.later) { _, _ -> prefs.edit().putInt("launch_count", 0).apply() }
            .setNegativeButton(R.string.no_thanks) { _, _ ->
                prefs.edit().putBoolean("dontshowagain", true).apply()
            }
            .show()
    }
}
