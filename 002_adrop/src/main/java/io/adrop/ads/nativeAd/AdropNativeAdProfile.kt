package io.adrop.ads.nativeAd

/** The advertiser's profile shown with a native ad: logo URL, name, and the link a tap opens. */
data class AdropNativeAdProfile(val displayLogo: String, val displayName: String, val link: String)
