/*
 * Drives one SDK ad format end to end inside a single activity. onCreate reads the format and unit
 * extras, builds the matching ad object, wires a listener whose callbacks all go to report, and
 * then calls load. Views go into the one FrameLayout: the ad view itself for banner and splash
 * view, a host layout that bind builds once a native ad arrives, or the mediated banner's view.
 * Full-screen formats are shown from their onAdReceived callback, so show always follows a fill.
 * Every printed line starts with "example: ".
 */
package io.adrop.example

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup.LayoutParams
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.mediation.Adapter
import com.google.android.gms.ads.mediation.MediationAdLoadCallback
import com.google.android.gms.ads.mediation.MediationBannerAd
import com.google.android.gms.ads.mediation.MediationBannerAdCallback
import com.google.android.gms.ads.mediation.MediationBannerAdConfiguration
import io.adrop.ads.banner.AdropBanner
import io.adrop.ads.banner.AdropBannerListener
import io.adrop.ads.interstitial.AdropInterstitialAd
import io.adrop.ads.interstitial.AdropInterstitialAdListener
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.nativeAd.AdropMediaView
import io.adrop.ads.nativeAd.AdropNativeAd
import io.adrop.ads.nativeAd.AdropNativeAdListener
import io.adrop.ads.nativeAd.AdropNativeAdView
import io.adrop.ads.popupAd.AdropPopupAd
import io.adrop.ads.popupAd.AdropPopupAdCloseListener
import io.adrop.ads.popupAd.AdropPopupAdListener
import io.adrop.ads.rewardedAd.AdropRewardedAd
import io.adrop.ads.rewardedAd.AdropRewardedAdListener
import io.adrop.ads.splash.AdropSplashAdView
import io.adrop.ads.splash.AdropSplashAdViewListener

/**
 * The example host's screen: for the format and unit id in its intent ("format", "unit") it creates
 * the SDK's ad object, sets its listener, loads it and shows it, printing every callback.
 */
class ExampleActivity : Activity() {
    /**
     * Created on first use, which is setContentView in onCreate, after the activity has its
     * context. Every ad view and native layout is added to this one frame.
     */
    private val layout by lazy { FrameLayout(this) }

    /** The ad object lives as long as the screen, as a host keeps it (the SDK holds it weakly). */
    private var ad: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layout)
        // Without a unit extra nothing is loaded. report returns Unit, so return hands that back
        // as onCreate's result, and the screen stays empty apart from the printed line.
        val unit = intent.getStringExtra("unit") ?: return report("ExampleActivity started")
        // The value of the when is kept in ad. Each ad branch's apply returns the ad object after
        // its listener is set and load is called.
        ad = when (intent.getStringExtra("format")) {
            "banner" -> AdropBanner(this, unit).apply {
                // Assigned before load, so any callback the load produces finds the listener
                // already in place.
                listener = object : AdropBannerListener {
                    override fun onAdReceived(banner: AdropBanner) = report("onAdReceived", banner.creativeId, banner.txId, banner.destinationURL)
                    override fun onAdClicked(banner: AdropBanner) = report("onAdClicked", banner.destinationURL)
                    override fun onAdImpression(banner: AdropBanner) = report("onAdImpression", banner.txId)
                    override fun onAdFailedToReceive(banner: AdropBanner, errorCode: AdropErrorCode) = report("onAdFailedToReceive", errorCode)
                }
                // The banner's own view goes on screen, at full width and 300 pixels high, before
                // load is called.
                layout.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, 300))
                load()
            }
            "native" -> AdropNativeAd(this, unit).apply {
                listener = object : AdropNativeAdListener {
                    // On receipt the ad is printed and then, through also, handed to bind. A
                    // native ad has no on-screen layout until this point.
                    override fun onAdReceived(ad: AdropNativeAd) = report("onAdReceived", ad.creativeId, ad.txId, ad.destinationURL, ad.headline).also { bind(ad) }
                    override fun onAdClicked(ad: AdropNativeAd) = report("onAdClicked", ad.destinationURL)
                    override fun onAdImpression(ad: AdropNativeAd) = report("onAdImpression", ad.txId)
                    override fun onAdFailedToReceive(ad: AdropNativeAd, errorCode: AdropErrorCode) = report("onAdFailedToReceive", errorCode)
                }
                load()
            }
            "interstitial" -> AdropInterstitialAd(this, unit).apply {
                interstitialAdListener = object : AdropInterstitialAdListener {
                    // Inside the object expression, this is the listener, so show gets the
                    // activity through this@ExampleActivity.
                    override fun onAdReceived(ad: AdropInterstitialAd) = report("onAdReceived", ad.getCreativeId(), ad.getTxId()).also { ad.show(this@ExampleActivity) }
                    override fun onAdFailedToReceive(ad: AdropInterstitialAd, errorCode: AdropErrorCode) = report("onAdFailedToReceive", errorCode)
                    override fun onAdDidPresentFullScreen(ad: AdropInterstitialAd) = report("onAdDidPresentFullScreen")
                    override fun onAdImpression(ad: AdropInterstitialAd) = report("onAdImpression", ad.getTxId())
                    override fun onAdClicked(ad: AdropInterstitialAd) = report("onAdClicked")
                    override fun onAdDidDismissFullScreen(ad: AdropInterstitialAd) = report("onAdDidDismissFullScreen")
                }
                load()
            }
            "rewarded" -> AdropRewardedAd(this, unit).apply {
                rewardedAdListener = object : AdropRewardedAdListener {
                    override fun onAdReceived(ad: AdropRewardedAd) = report("onAdReceived", ad.getCreativeId(), ad.getTxId()).also {
                        // show also takes the reward callback; its type and amount are printed as
                        // labelled pairs.
                        ad.show(this@ExampleActivity) { type, amount -> report("reward", "type=$type", "amount=$amount") }
                    }
                    override fun onAdFailedToReceive(ad: AdropRewardedAd, errorCode: AdropErrorCode) = report("onAdFailedToReceive", errorCode)
                    override fun onAdDidPresentFullScreen(ad: AdropRewardedAd) = report("onAdDidPresentFullScreen")
                    override fun onAdImpression(ad: AdropRewardedAd) = report("onAdImpression", ad.getTxId())
                    override fun onAdClicked(ad: AdropRewardedAd) = report("onAdClicked")
                    override fun onAdDidDismissFullScreen(ad: AdropRewardedAd) = report("onAdDidDismissFullScreen")
                }
                load()
            }
            "popup" -> AdropPopupAd(this, unit).apply {
                // One object implements both popup interfaces and is assigned to both properties
                // below. Of the close callbacks only onClosed is overridden, so dim taps and
                // today-off clicks fall to the interface's empty defaults.
                val events = object : AdropPopupAdListener, AdropPopupAdCloseListener {
                    // Receipt prints creativeIds, while the impression prints creativeId.
                    override fun onAdReceived(ad: AdropPopupAd) = report("onAdReceived", ad.creativeIds, ad.txId, ad.destinationURL).also { ad.show(this@ExampleActivity) }
                    override fun onAdFailedToReceive(ad: AdropPopupAd, errorCode: AdropErrorCode) = report("onAdFailedToReceive", errorCode)
                    override fun onAdDidPresentFullScreen(ad: AdropPopupAd) = report("onAdDidPresentFullScreen")
                    override fun onAdImpression(ad: AdropPopupAd) = report("onAdImpression", ad.creativeId)
                    override fun onAdClicked(ad: AdropPopupAd) = report("onAdClicked", ad.destinationURL)
                    override fun onClosed(ad: AdropPopupAd) = report("onClosed")
                }
                popupAdListener = events
                closeListener = events
                load()
            }
            "splashview" -> AdropSplashAdView(this, unit, 3000).apply {
                listener = object : AdropSplashAdViewListener {
                    override fun onAdReceived(ad: AdropSplashAdView) = report("onAdReceived", ad.creativeId, ad.txId)
                    override fun onAdFailedToReceive(ad: AdropSplashAdView, errorCode: AdropErrorCode) = report("onAdFailedToReceive", errorCode)
                    override fun onAdImpression(ad: AdropSplashAdView) = report("onAdImpression", ad.txId)
                    override fun onAdClose(ad: AdropSplashAdView, impressed: Boolean) = report("onAdClose", impressed)
                }
                // The splash view fills the whole frame, unlike the 300-pixel banner.
                layout.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
                load()
            }
            "admob" -> {
                // the mediation host's part: it creates the adapter by name and asks it for a banner
                val adapter = Class.forName("io.adrop.ads.mediation.admob.AdropAdmobAdapter").getDeclaredConstructor().newInstance() as Adapter
                // Prints both version infos the adapter reports: its own and the SDK's.
                report("adapter", adapter.getVersionInfo(), "sdk", adapter.getSDKVersionInfo())
                // The unit id travels in the first Bundle under the key "parameter"; the second
                // Bundle is left empty.
                val config = MediationBannerAdConfiguration(this, Bundle().apply { putString("parameter", unit) }, Bundle())
                // One object plays both roles: the load callback and, once the banner is loaded,
                // its event callback.
                adapter.loadBannerAd(config, object : MediationAdLoadCallback<MediationBannerAd, MediationBannerAdCallback>, MediationBannerAdCallback {
                    // onSuccess must return the banner's event callback. Returning this sends
                    // later clicks and impressions to the same object. The mediated view is added
                    // at full width and 300 pixels high.
                    override fun onSuccess(mediationAd: MediationBannerAd) = this.also {
                        report("onSuccess", mediationAd.getView().javaClass.simpleName)
                        layout.addView(mediationAd.getView(), LayoutParams(LayoutParams.MATCH_PARENT, 300))
                    }
                    override fun onFailure(adError: AdError) = report("onFailure", adError)
                    override fun reportAdClicked() = report("reportAdClicked")
                    override fun onAdOpened() = report("onAdOpened")
                    override fun onAdLeftApplication() = report("onAdLeftApplication")
                    override fun reportAdImpression() = report("reportAdImpression")
                })
            }
            else -> report("unknown format", intent.getStringExtra("format"))
        }
    }

    /** The host's native ad layout: its views handed to the SDK's view, then the ad. */
    private fun bind(ad: AdropNativeAd) {
        // Built in code with a null attribute set, so its parts come only from the calls below.
        val view = AdropNativeAdView(this, null)
        // The host sets the headline text from ad.headline itself; the media view is the SDK's own
        // class.
        val headline = TextView(this).apply { text = ad.headline }
        val media = AdropMediaView(this)
        view.addView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(headline)
            addView(media, LayoutParams(LayoutParams.MATCH_PARENT, 300))
        })
        // The native view goes on screen first. Then its headline and media views are registered,
        // and setNativeAd comes last, once the view has both of its parts.
        layout.addView(view)
        view.setHeadLineView(headline)
        view.setMediaView(media)
        view.setNativeAd(ad)
    }

    /**
     * Joins info with spaces after the event name. trimEnd drops the space left when info is
     * empty, so report("onClosed") prints "example: onClosed". Null entries print as null.
     */
    private fun report(event: String, vararg info: Any?) = println("example: $event ${info.joinToString(" ")}".trimEnd())
}
