package io.adrop.ads.banner

import io.adrop.ads.model.AdropErrorCode

/**
 * listener of the events which is fired by the banner widget
 */
interface AdropBannerListener {
  /**
   * callback function invoked when an ad is received
   */
  fun onAdReceived(banner: AdropBanner)

  /**
   * callback function invoked when ad is clicked
   */
  fun onAdClicked(banner: AdropBanner)

  /**
   * callback function invoked when ad resource is viewed in window
   */
  fun onAdImpression(banner: AdropBanner) {
    // no-op
  }

  /**
   * callback function invoked when an ad cannot be loaded
   */
  fun onAdFailedToReceive(
    banner: AdropBanner,
    errorCode: AdropErrorCode,
  )

  /**
   * callback function for the playing video
   */
  fun onAdVideoStart(banner: AdropBanner) {
    // no-op
  }

  /**
   * callback function for the played video
   */
  fun onAdVideoEnd(banner: AdropBanner) {
    // no-op
  }

  /**
   * callback function for those who fetched the ads and receive a whole list
   */
  fun onAdsReceived(banners: List<AdropBanner>) {
    // no-op
  }

  /**
   * callback function for those who fetched the ads and the fetch failed
   */
  fun onAdsFailedToReceive(errorCode: AdropErrorCode) {
    // no-op
  }
}
