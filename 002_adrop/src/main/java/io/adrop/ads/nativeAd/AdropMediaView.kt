package io.adrop.ads.nativeAd

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The host's place for a native ad's creative: AdropNativeAdView.setNativeAd puts the ad's web
 * view in it.
 */
class AdropMediaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs)
