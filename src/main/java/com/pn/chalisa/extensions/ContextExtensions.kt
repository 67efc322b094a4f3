/*
 * Hides or shows views and builds a bottom banner ad view. The ad uses an anchored adaptive banner
 * size for the current orientation, from a width in dp; getAdSize works that width out from the
 * display.
 */
package com.pn.chalisa.extensions

import android.content.Context
import android.util.DisplayMetrics
import android.view.Display
import android.view.View
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.pn.chalisa.R

fun View.show(flag: Boolean = true) {
    // Hiding uses GONE, so the view takes no layout space.
    visibility = if (flag) View.VISIBLE else View.GONE
}

fun initBannerAd(context: Context, adWidth: Int): AdView {
    return AdView(context).apply {
        adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
        adUnitId = context.getString(R.string.bottom_ad_unit_id)
        // The ad starts loading right away, before the caller attaches the view.
        loadAd(AdRequest.Builder().build())
    }
}

private fun getAdSize(context: Context, display: Display): AdSize {
    // Use the full screen width, in dp, as the ad width.
    val outMetrics = DisplayMetrics()
    display.getMetrics(outMetrics)

    // Pixels divided by density give dp, truncated; 1080 px at 2.75 gives 392.
    val adWidth = (outMetrics.widthPixels / outMetrics.density).toInt()

    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
        context, adWidth
    )
}
