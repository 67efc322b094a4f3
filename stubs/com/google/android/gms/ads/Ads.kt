// Plain stand-in for the AdMob SDK, not served here: every load succeeds at once with a blank ad.
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout
import com.google.android.gms.ads.formats.UnifiedNativeAd

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize private constructor() {
    companion object {
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) = AdSize()
    }
}

class AdView(context: Context) : FrameLayout(context) {
    var adSize: AdSize? = null
    var adUnitId: String? = null
    fun loadAd(request: AdRequest) {}
    fun resume() {}
    fun pause() {}
    fun destroy() {}
}

class AdLoader private constructor(private val onNativeAd: (UnifiedNativeAd) -> Unit) {
    /**
     * Fixed at false here; the SDK reports true while a request is in flight.
     */
    val isLoading = false

    fun loadAd(request: AdRequest) = onNativeAd(UnifiedNativeAd())

    class Builder(context: Context, adUnitId: String) {
        private var onNativeAd: (UnifiedNativeAd) -> Unit = {}

        fun forUnifiedNativeAd(listener: (UnifiedNativeAd) -> Unit) = apply { onNativeAd = listener }

        fun build() = AdLoader(onNativeAd)
    }
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}

class LoadAdError
