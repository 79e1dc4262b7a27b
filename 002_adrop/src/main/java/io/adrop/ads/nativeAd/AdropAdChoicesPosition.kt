package io.adrop.ads.nativeAd

/** Where the host would like the ad choices mark placed on a native ad. */
enum class AdropAdChoicesPosition { TOP_RIGHT }
