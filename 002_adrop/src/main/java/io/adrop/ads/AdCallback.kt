/*
 * Adapts a two-argument ad/error callback to a success-only function, passing a null error.
 */
package io.adrop.ads

import io.adrop.ads.model.AdropAdData
import io.adrop.ads.model.AdropErrorCode

internal class AdCallback(private val callback: (AdropAdData?, AdropErrorCode?) -> Unit) : (AdropAdData) -> Unit {
        override fun invoke(ad: AdropAdData) {
        callback(ad, null)
    }
}
