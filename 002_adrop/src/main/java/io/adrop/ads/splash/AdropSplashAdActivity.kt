/*
 * Shows the splash ad and then hands off to a configured next activity. onCreate reads the unit
 * id, clamps the request timeout and builds the SplashAdLoader. It may jump straight to proceed()
 * when a push redirect URI is present; otherwise it sets the layout, and bindImageView starts the
 * load. loadImage decodes the downloaded file, fades the image in and reports VALID or INVALID.
 * proceed() is the common exit: it cancels the timers, defers itself while the activity is
 * stopped, starts the next activity with the original intent, reports CLOSE with the impressed
 * flag and finishes. Events travel from notifyEvent through the executor and dispatchEvent to
 * resultHandler.
 */
package io.adrop.ads.splash

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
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
import io.adrop.ads.AdEventType
import io.adrop.ads.AdropSdk
import io.adrop.ads.R
import io.adrop.ads.SplashAdLoadCallback
import io.adrop.ads.SplashAdLoader
import io.adrop.ads.SplashAdTimeoutTask
import io.adrop.ads.SplashResultHandler
import io.adrop.ads.TagLogger
import io.adrop.ads.model.AdropErrorCode
import java.io.FileInputStream
import java.util.Timer
import java.util.regex.Pattern
import kotlin.math.min

class AdropSplashAdActivity : AppCompatActivity() {
  companion object {
    internal fun removeSplashView(provider: SplashScreenViewProvider) {
      provider.remove()
    }

    @Suppress("DEPRECATION")
    internal fun layoutSplashImage(activity: AdropSplashAdActivity) {
      // Fades the image in over 300 ms from the alpha of 0 that loadImage set.
      activity.imageView
          .animate()
          .alpha(1.0f)
          .setDuration(300)
          .setInterpolator(
              PathInterpolator(
                  0.76f, 0.0f, 0.24f, 1.0f
              ))
          .start()

      // Width is 520dp, capped at the screen width minus a 24dp margin on each side, and height is
      // three quarters of the width. For example, with density 2 and a 1080 px wide screen: margin
      // 48, width min(1040, 984) = 984, height 738.
      val margin = (24.0f * activity.resources.displayMetrics.density).toInt()
      val width = min((520.0f * activity.resources.displayMetrics.density).toInt(), activity.resources.displayMetrics.widthPixels - (margin * 2))
      val height = width * 3 / 4

      val mainLayout = activity.findViewById<ViewGroup>(android.R.id.content)
      // This is null when the content view has no children or its first child is not a
      // RelativeLayout; the !! below then throws, and the catch keeps the full height.
      val defaultLayout = try { mainLayout?.children?.first() as RelativeLayout } catch (e: Exception) { null }
      var maxHeight = activity.resources.displayMetrics.heightPixels
      try {
        for (v in defaultLayout!!.children) {
          if (v is ImageView && v.getId() != activity.imageView.getId()) {
            val logoHeight = v.layoutParams.height
            val logoMargin = (36.0f * activity.resources.displayMetrics.density).toInt()
            // The first other ImageView, the logo, limits the height. With a 2000 px screen, a 200
            // px logo and density 2: (2000 − 200) / 2 − 72 = 828, so the 738 px height from above
            // stands.
            maxHeight = (maxHeight - logoHeight) / 2 - logoMargin
            break
          }
        }
      } catch (e: Exception) {
        // layout not as expected; keep the full screen height
      }

      val finalHeight = min(height, maxHeight)
      val lParams = RelativeLayout.LayoutParams(width, finalHeight)
      lParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
      lParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
      activity.imageView.layoutParams = lParams
      activity.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
      activity.imageView.requestLayout()
    }

    internal fun dispatchEvent(
      activity: AdropSplashAdActivity,
      type: AdEventType,
      code: AdropErrorCode?,
      impressed: Boolean?
    ) {
      // Does nothing when no resultHandler has been set.
      activity.resultHandler?.invoke(type, code, impressed)
    }

    /**
     * Defaults to a no-fill code and not impressed. Callers override only what differs.
     */
    internal fun dispatchEventWithDefaults(
      activity: AdropSplashAdActivity,
      type: AdEventType,
      code: AdropErrorCode? = AdropErrorCode.ERROR_CODE_AD_NO_FILL,
      impressed: Boolean? = false
    ) {
      activity.notifyEvent(type, code, impressed)
    }
  }

  private val logger = TagLogger(AdropSplashAdActivity::class.java)

  private var nextActivityClassName: String? = null
  internal var timeoutTimer: Timer? = null
  internal var resumeTimer: Timer? = null
  internal var impressed = false
  private var pendingProceed = false
  private var stopped = false

  internal var adLoader: SplashAdLoader? = null
  private lateinit var imageView: ImageView
  internal var resultHandler: SplashResultHandler? = null
  internal var defaultText: String = ""
  internal var txId: String = ""
  internal var adUnitId: String = ""
  internal var creativeId: String = ""
  internal var campaignStartTime: Long? = null
  internal var campaignEndTime: Long? = null

  public override fun onCreate(savedInstanceState: Bundle?) {
    // Only on API 31 and above; the exit listener removes the system splash view as soon as it is
    // handed over.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      installSplashScreen().setOnExitAnimationListener(AdropSplashAdActivity.Companion::removeSplashView)
    }

    adUnitId = resources.getString(R.string.adrop_splash_ad_unit_id)
    // An integer resource with this name defined by the app is looked up first, with the SDK's own
    // value as the fallback. The value is clamped to 500–3000 ms, so 200 becomes 500 and 5000
    // becomes 3000, and any resource failure gives 1000.
    val timeout: Long = try {
      val timeoutIndex: Int = resources.getIdentifier("adrop_splash_ad_request_timeout", "integer", packageName)
      val timeoutValue: Int = if (timeoutIndex > 0) {
        resources.getInteger(timeoutIndex)
      } else {
        resources.getInteger(R.integer.adrop_splash_ad_request_timeout)
      }
      when {
        (timeoutValue < 500) -> 500L
        (timeoutValue > 3000) -> 3000L
        else -> timeoutValue.toLong()
      }
    } catch (e: Exception) {
      1000L
    }

    adLoader = SplashAdLoader(this, adUnitId, timeout)
    nextActivityClassName = resources.getString(R.string.adrop_splash_ad_next_activity)
    timeoutTimer = Timer()

    // When the flag is set and an extra holds a URL that some activity can open, the ad is skipped
    // entirely.
    val skip = resources.getBoolean(R.bool.adrop_splash_ad_skip_push_notification_clicked)
    val redirectUri = findRedirectUri()

    super.onCreate(savedInstanceState)
    if (skip && redirectUri != null) {
      proceed()
      return
    }

    // make sure the SDK is initialized
    if (AdropSdk.getInstance().enabled) {
      try {
        // If this call throws, the SDK is treated as not initialized and is initialized with the
        // application.
        AdropSdk.getInstance().getContext()
      } catch (exc: Exception) {
        Adrop.initialize(application, true)
      }
    }
    try {
      setContentView(R.layout.activity_adrop_splash_ad)
    } catch (exc: Exception) {
      setContentView(R.layout.activity_adrop_splash_ad_fallback)
    } finally {
      // Runs after either layout, and also starts the ad load unless the image view cannot be bound.
      bindImageView()
    }
  }

  override fun onResume() {
    // After a txId was set, coming back schedules SplashAdTimeoutTask in 500 ms. onPause or
    // proceed() cancels it.
    if (txId.isNotEmpty()) {
      resumeTimer = Timer()
      resumeTimer!!.schedule(SplashAdTimeoutTask(this, txId), 500)
    }
    super.onResume()
    if (pendingProceed) {
      pendingProceed = false
      proceed()
    }
  }

  override fun onPause() {
    resumeTimer?.cancel()
    resumeTimer = null
    super.onPause()
  }

  override fun onStop() {
    stopped = true
    super.onStop()
  }

  /**
   * Timeout, load failure and close() can all call this, and the early return keeps a second call
   * from starting the next activity again.
   */
  fun proceed() {
    if (isFinishing || isDestroyed) {
      return
    }

    timeoutTimer?.cancel()
    timeoutTimer = null

    resumeTimer?.cancel()
    resumeTimer = null

    // While stopped and below STARTED, the hand-off is deferred; onResume replays it. The timers
    // have already been cancelled.
    if (stopped && !lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
      pendingProceed = true
      return
    }

    nextActivityClassName?.let { className ->
      try {
        val intent = Intent(this, Class.forName(className))
        intent.action = getIntent()?.action
        // The original intent's data is preferred, and the redirect URI found in the extras is the
        // fallback.
        val data = getIntent()?.data ?: findRedirectUri()
        intent.data = data
        intent.putExtras(getIntent())
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
      } catch (e: Exception) {
        val message = "splash next-activity transition failed ($className): $e"
        if (!Adrop.isProduction) {
          Log.w("Adrop::${logger.klass.simpleName}", message)
        }
      }
    }

    // The code argument keeps its no-fill default; only the impressed flag comes from state.
    dispatchEventWithDefaults(this, AdEventType.CLOSE, impressed = impressed)
    finish()
  }

  private fun bindImageView() {
    try {
      imageView = findViewById<ImageView>(R.id.adrop_splash_ad_image)
    } catch (exc: Exception) {
      // If the view cannot be bound, the ad is never requested.
      proceed()
      return
    }

    adLoader?.load(SplashAdLoadCallback(this))
  }

  internal fun loadImage(source: String) {
    val file = adLoader?.buildImageFile(source)
    // A null file means no usable image, so the ad is reported as no-fill and the activity exits.
    if (file == null) {
      dispatchEventWithDefaults(this@AdropSplashAdActivity, AdEventType.INVALID)
      proceed()
      return
    }

    try {
      FileInputStream(file).use { ins ->
        // A file that is not a decodable image gives null, which counts as a decode error.
        val bmp = BitmapFactory.decodeStream(ins) ?: throw IllegalStateException("undecodable splash image")
        imageView.setImageBitmap(bmp)
      }

      // The image starts transparent; sizing is posted to the view's queue so it runs after the
      // current pass.
      imageView.alpha = 0.0f
      imageView.post { layoutSplashImage(this) }

      dispatchEventWithDefaults(this@AdropSplashAdActivity, AdEventType.VALID)
    } catch (e: Exception) {
      // Read or decode failures are reported as an internal error rather than as no-fill.
      dispatchEventWithDefaults(
          this@AdropSplashAdActivity,
          AdEventType.INVALID,
          AdropErrorCode.ERROR_CODE_INTERNAL)
      proceed()
    }
  }

  private fun findRedirectUri(): Uri? {
    val urlPattern = Pattern.compile("([a-zA-Z][a-zA-Z\\d+-.]*://[\\w-]+(?:\\.[\\w-]+)*(?:/[\\w.,@?^=%&:/~+#-]*[\\w@?^=%&/~+#-])?)")

    var uri: Uri? = null
    try {
      // Checks the string extras one by one and stops at the first match. A value qualifies when
      // the pattern finds a URL inside it and an activity resolves ACTION_VIEW for the whole
      // string, which is parsed as given. Extras that are not strings are skipped, and any
      // exception yields null.
      uri = intent?.extras?.keySet()?.let { keys ->
        for (key in keys) {
          uri = (intent?.extras?.get(key) as? String)?.let {
            val matcher = urlPattern.matcher(it)
            if (matcher.find()) {
              val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
              if (packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty()) {
                null
              } else it
            } else null
          }?.let { Uri.parse(it) }
          if (uri != null) {
            break
          }
        }
        uri
      }
    } catch (e: Exception) {
      uri = null
    }

    return uri
  }

  private fun notifyEvent(
    type: AdEventType,
    code: AdropErrorCode?,
    impressed: Boolean?
  ) {
    // Posts the dispatch through the SDK executor in the same way as AdropSplashAd.notifyEvent.
    AdropSdk.getInstance().executor.execute {
      dispatchEvent(this@AdropSplashAdActivity, type, code, impressed)
    }
  }
}
