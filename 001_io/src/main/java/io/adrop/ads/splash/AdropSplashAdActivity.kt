/*
 * Shows a splash ad before handing off to a configured next activity. onCreate reads timeouts and
 * flags from resources, creates impl, and may skip straight to navigation when the launch intent
 * carries a resolvable deep link. loadAd asks impl for an ad, and its result reaches showWhenReady
 * on the UI thread executor. showWhenReady arms the impression and close timers, then decodes the
 * cached image. finishAndNavigate is the one exit: it cancels both timers, starts the next
 * activity and reports CLOSE. Metrics are always delivered to metricCallback through the UI thread
 * executor.
 */
package io.adrop.ads.splash

import android.graphics.BitmapFactory
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.ViewGroup
import android.view.animation.PathInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.core.splashscreen.SplashScreenViewProvider
import androidx.core.view.children
import androidx.lifecycle.Lifecycle
import io.adrop.ads.Adrop
import io.adrop.ads.AdropInternal
import io.adrop.ads.R
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.model.AdropErrorCode
import io.adrop.ads.model.AdropMetricCode
import java.io.FileInputStream
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern
import kotlin.math.min

class AdropSplashAdActivity : AppCompatActivity() {
    private lateinit var imageView: ImageView
    private var nextActivity: String? = null
    private var timeoutTimer: Timer? = null
    private var impressionTimer: Timer? = null

    /**
     * Set once by ImpressionTask, so later resume cycles never report a second impression;
     * finishAndNavigate sends it as the valid flag of CLOSE.
     */
    private var impressionRecorded: Boolean = false
    var impl: AdropSplashAdImpl? = null

    var metricCallback: ((metric: AdropMetricCode, errorCode: AdropErrorCode?, valid: Boolean?) -> Unit)? = null

    /**
     * Holds the suffix StringUtils extracts from the ad's txId; it stays empty when the request
     * returns no ad.
     */
    var creativeId: String = ""
        private set

    /**
     * An empty value means no ad has arrived yet, which is what showWhenReady and onResume test
     * before arming the impression timer.
     */
    private var transactionId: String = ""

    private var adUnitId: String = ""

    private fun loadAd() {
        try {
            imageView = findViewById(R.id.adrop_splash_ad_image)
        } catch (e: Exception) {
            finishAndNavigate()
        }
        // The request callback is not assumed to run on the main thread, so everything that
        // touches views is passed to the UI thread executor.
        impl?.request { ad ->
            transactionId = ad?.txId ?: ""
            creativeId = if (ad != null) {
                StringUtils.extractSuffix(ad.txId)
            } else {
                ""
            }
            val imageUrl = ad?.creative ?: ""
            // Falls back to 2000 ms when there is no ad or no closeTime; getValidatedTimeout
            // clamps the value later.
            val displayDuration = ad?.closeTime ?: 2000
            AdropInternal.instance.uiThreadExecutor.execute {
                showWhenReady(imageUrl, displayDuration)
            }
        }
    }

    private fun showWhenReady(imageUrl: String, displayDuration: Int) {
        // A missing cached image only counts when an impl exists to look it up
        if (transactionId.isEmpty() || impl?.let { it.getCachedImageFile(imageUrl)?.exists() != true } == true) {
            reportMetric(AdropMetricCode.INVALID)
            finishAndNavigate()
            return
        }

        // Armed only while resumed; otherwise onResume arms it, so the ad must be seen for 500 ms.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            val timerTask = ImpressionTask(transactionId)
            impressionTimer = Timer()
            impressionTimer?.schedule(timerTask, 500)
        }

        // timeoutTimer is null only after finishAndNavigate or onDestroy has run. Scheduling on a
        // cancelled Timer would throw IllegalStateException.
        if (timeoutTimer != null) {
            timeoutTimer?.schedule(CloseTask(), getValidatedTimeout(displayDuration).toLong())
        }

        showCreative(imageUrl)
    }

    private fun showCreative(imageUrl: String) {
        val imageFile = impl?.getCachedImageFile(imageUrl)
        if (imageFile == null) {
            reportMetric(AdropMetricCode.INVALID)
            finishAndNavigate()
            return
        }

        try {
            // decodeStream returns null for a file that is no image: a decode failure too.
            val bitmap = FileInputStream(imageFile).use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalStateException("undecodable image")
            imageView.setImageBitmap(bitmap)
            imageView.alpha = 0f
            imageView.post { animateAndLayoutImage() }
            reportMetric(AdropMetricCode.VALID)
        } catch (e: Exception) {
            // A decode failure does not navigate here. The CloseTask scheduled before this call
            // still closes the screen.
            reportMetric(AdropMetricCode.INVALID, AdropErrorCode.ERROR_CODE_INTERNAL)
        }
    }

    /**
     * Runs on timeoutTimer's background thread, so finishAndNavigate may be entered off the main
     * thread.
     */
    private inner class CloseTask() : TimerTask() {
        override fun run() {
            finishAndNavigate()
        }
    }

    private fun animateAndLayoutImage() {
        imageView
            .animate()
            .alpha(1f)
            .setDuration(300)
            .setInterpolator(PathInterpolator(0.76f, 0f, 0.24f, 1f))
            .start()

        // Example at density 2 on a screen 1080 px wide: padding is 48, maxWidth is 984 and
        // desiredWidth is 1040, so targetWidth is 984 and desiredHeight is 738.
        val metrics = resources.displayMetrics
        val horizontalPadding = (24 * metrics.density).toInt()

        val maxWidth = metrics.widthPixels - horizontalPadding * 2

        val desiredWidth = (520 * metrics.density).toInt()

        val targetWidth = min(desiredWidth, maxWidth)
        val desiredHeight = targetWidth * 3 / 4
        val screenHeight = metrics.heightPixels
        var availableHeight = screenHeight

        // Leave room for the first other image in the root layout, if any
        try {
            val content = findViewById<ViewGroup>(android.R.id.content)
            val rootContainer = content?.children?.first()
            val root = rootContainer as RelativeLayout
            for (child in root.children) {
                if (child is ImageView && child.id != imageView.id) {
                    val otherImageHeight = child.layoutParams.height
                    val titleMarginBottom = (36 * metrics.density).toInt()
                    // Continuing the example with a screen 2000 px high, another image 400 px tall
                    // and a margin of 72: (2000 - 400) / 2 - 72 = 728. The final height is then
                    // min(738, 728) = 728.
                    availableHeight = (availableHeight - otherImageHeight) / 2 - titleMarginBottom
                    break
                }
            }
        } catch (e: Exception) {
        }
        val targetHeight = min(desiredHeight, availableHeight)

        val layoutParams = RelativeLayout.LayoutParams(
            targetWidth,
            targetHeight
        )
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
        imageView.layoutParams = layoutParams
        imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        imageView.requestLayout()
    }

    private fun resolveDeepLink(): Uri? {
        val pattern =
            Pattern.compile("([a-zA-Z][a-zA-Z\\d+-.]*://[\\w-]+(?:\\.[\\w-]+)*(?:/[\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?)")
        try {
            val extras = intent?.extras ?: return null
            for (key in extras.keySet()) {
                val value = extras.get(key) as? String ?: continue
                val isDeepLink = pattern.matcher(value).find()
                val hasResolver = isDeepLink && packageManager.queryIntentActivities(
                    Intent(Intent.ACTION_VIEW, Uri.parse(value)),
                    PackageManager.MATCH_DEFAULT_ONLY
                ).isNotEmpty()
                if (isDeepLink && hasResolver) return Uri.parse(value)
            }
        } catch (e: Exception) {
        }
        return null
    }

    /**
     * Captures the transaction id at scheduling time. It does nothing once the activity is
     * finishing or destroyed, or after an impression was already recorded.
     */
    private inner class ImpressionTask(val transactionId: String) : TimerTask() {
        override fun run() {
            if (isFinishing || isDestroyed) return
            if (impressionRecorded) return
            impressionRecorded = true
            impl?.impression(transactionId)
            reportMetric(AdropMetricCode.AD_IMPR)
        }
    }

    /**
     * A positive raw value wins. Otherwise the app's adrop_splash_ad_max_timeout integer is used
     * if defined, else the library default. The result is clamped to 500..3000, so 5000 becomes
     * 3000 and 100 becomes 500. An exception returns 2000 directly.
     */
    private fun getValidatedTimeout(raw: Int): Int {
        val base = try {
            val resId = resources.getIdentifier(
                "adrop_splash_ad_max_timeout",
                "integer",
                packageName
            )
            if (raw > 0) {
                raw
            } else if (resId > 0) {
                resources.getInteger(resId)
            } else {
                resources.getInteger(R.integer.adrop_splash_ad_display_duration)
            }
        } catch (e: Exception) {
            return 2000
        }

        return when {
            base < 500 -> 500
            base > 3000 -> 3000
            else -> base
        }
    }

    /**
     * The early return makes a second call a no-op, for example CloseTask firing after a decode
     * failure or an early finish. Without it the next activity could start twice.
     */
    private fun finishAndNavigate() {
        if (isFinishing || isDestroyed) return

        timeoutTimer?.cancel()
        timeoutTimer = null
        impressionTimer?.cancel()
        impressionTimer = null

        // The next activity receives the launch intent's action, extras and data, or the resolved
        // deep link when there is no data. FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance in
        // the task.
        nextActivity?.let { activityName ->
            val intent = Intent(this, Class.forName(activityName)).apply {
                action = getIntent()?.action
                data = getIntent()?.data ?: resolveDeepLink()
                putExtras(getIntent())
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
        }

        reportMetric(AdropMetricCode.CLOSE, valid = impressionRecorded)

        finish()
    }

    /**
     * Calls that pass no errorCode or valid send ERROR_CODE_AD_NO_FILL and false.
     */
    private fun reportMetric(
        metric: AdropMetricCode,
        errorCode: AdropErrorCode? = AdropErrorCode.ERROR_CODE_AD_NO_FILL,
        valid: Boolean? = false,
    ) {
        AdropInternal.instance.uiThreadExecutor.execute {
            metricCallback?.invoke(metric, errorCode, valid)
        }
    }

    /**
     * installSplashScreen has to run before super.onCreate, which is why the resource reads and
     * impl setup come first.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            installSplashScreen().setOnExitAnimationListener { removeSplashScreen(it) }
        }

        adUnitId = resources.getString(R.string.adrop_splash_ad_unit_id)

        // The request timeout is read from the app's resource if defined, else the library
        // default. It is clamped to 500..3000 ms, and any exception gives 1000 ms.
        val requestTimeout = try {
            val resId = resources.getIdentifier(
                "adrop_splash_ad_request_timeout",
                "integer",
                packageName
            )
            val base = if (resId > 0) {
                resources.getInteger(resId)
            } else {
                resources.getInteger(R.integer.adrop_splash_ad_request_timeout)
            }
            when {
                base < 500 -> 500L
                base > 3000 -> 3000L
                else -> base.toLong()
            }
        } catch (e: Exception) {
            1000L
        }
        impl = AdropSplashAdImpl(this, adUnitId, requestTimeout)

        nextActivity = resources.getString(R.string.adrop_splash_ad_next_activity)

        // Created before any early exit, so showWhenReady can tell from a null timer that
        // finishAndNavigate or onDestroy already ran.
        timeoutTimer = Timer()
        val shouldSkipWhenDeepLinked = resources.getBoolean(R.bool.adrop_splash_ad_skip_push_notification_clicked)
        val hasResolvedDeepLink = resolveDeepLink() != null

        super.onCreate(savedInstanceState)

        // When configured to skip launches opened from a deep link, the ad is never requested and
        // the user goes straight to the next activity.
        if (shouldSkipWhenDeepLinked && hasResolvedDeepLink) {
            finishAndNavigate()
            return
        }

        // If reading application throws, the SDK is treated as uninitialized and is initialized
        // here.
        if (AdropInternal.instance.isEnabled) {
            try {
                AdropInternal.instance.application
            } catch (e: Exception) {
                Adrop.initialize(this.application, true)
            }
        }

        // The fallback layout is used if the main one fails to inflate. loadAd runs in either
        // case, and it finishes the screen if the image view cannot be found.
        try {
            setContentView(R.layout.activity_adrop_splash_ad)
        } catch (e: Exception) {
            setContentView(R.layout.activity_adrop_splash_ad_fallback)
        } finally {
            loadAd()
        }
    }

    companion object {
        private fun removeSplashScreen(splashScreenView: SplashScreenViewProvider) {
            splashScreenView.remove()
        }
    }

    /**
     * Re-arms the 500 ms impression timer on every resume once an ad is present. Because onPause
     * cancels it, the ad must stay visible for an uninterrupted 500 ms.
     */
    override fun onResume() {
        if (transactionId.isNotEmpty()) {
            impressionTimer = Timer()
            impressionTimer?.schedule(ImpressionTask(transactionId), 500)
        }
        super.onResume()
    }

    override fun onPause() {
        impressionTimer?.cancel()
        impressionTimer = null
        super.onPause()
    }

    /**
     * Cancels both timers so no TimerTask runs against a destroyed activity; nulling timeoutTimer
     * also stops showWhenReady from scheduling onto it.
     */
    override fun onDestroy() {
        timeoutTimer?.cancel()
        timeoutTimer = null
        impressionTimer?.cancel()
        impressionTimer = null
        super.onDestroy()
    }
}
