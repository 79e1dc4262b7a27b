/*
 * Starts the SDK in Application.onCreate, before any activity runs. It also attaches a listener to
 * a splash ad that prints each of its events with an "example: splash" prefix.
 */
package io.adrop.example

import android.app.Application
import io.adrop.ads.Adrop
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.splash.AdropSplashAd
import io.adrop.ads.splash.AdropSplashAdListener

/** The example host's Application: it starts the SDK, as every host does in onCreate, and listens to its splash ad. */
class ExampleApp : Application() {
    override fun onCreate() {
        super.onCreate()
        Adrop.initialize(this, false)
        // Only the listener is set on the newly built splash ad; the object itself is not stored
        // here.
        AdropSplashAd(this) { false }.splashAdListener = object : AdropSplashAdListener {
            override fun onAdReceived(ad: AdropSplashAd) = println("example: splash onAdReceived ${ad.creativeId}")
            override fun onAdFailedToReceive(ad: AdropSplashAd, errorCode: AdropErrorCode) = println("example: splash onAdFailedToReceive $errorCode")
            override fun onAdImpression(ad: AdropSplashAd) = println("example: splash onAdImpression ${ad.creativeId}")
            override fun onAdClose(ad: AdropSplashAd, impressed: Boolean) = println("example: splash onAdClose impressed=$impressed")
        }
    }
}
