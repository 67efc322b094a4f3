// Plain stand-in for the AdMob SDK's native ad: a blank ad.
package com.google.android.gms.ads.formats

/**
 * Concrete and empty here; the SDK's class is abstract.
 */
class UnifiedNativeAd
