// Plain stand-in for the native-templates library, not served here: an empty frame that takes the ad.
package com.google.android.ads.nativetemplates

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.widget.FrameLayout
import com.google.android.gms.ads.formats.UnifiedNativeAd

class TemplateView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    fun setStyles(styles: NativeTemplateStyle) {
        background = styles.mainBackgroundColor
    }

    /**
     * Ignores the ad here; the library fills the template's views from it.
     */
    fun setNativeAd(ad: UnifiedNativeAd) {}
}

class NativeTemplateStyle private constructor(val mainBackgroundColor: ColorDrawable?) {
    class Builder {
        private var mainBackgroundColor: ColorDrawable? = null

        fun withMainBackgroundColor(color: ColorDrawable) = apply { mainBackgroundColor = color }

        fun build() = NativeTemplateStyle(mainBackgroundColor)
    }
}
