/*
 * Hosts an interstitial ad full screen, showing the web view that WebViewRegistry holds for the
 * transaction id passed in the intent. It reports to the intent's ResultReceiver as result code
 * 1002, with an action number under "Adrop_Interstitial_Action". On first creation it sends 2003,
 * schedules the impression, and resets the timestamps in its preferences. onPause and onResume
 * keep a foreground timestamp that is shifted forward by the time spent in background, and
 * onBackPressed uses it to hold back dismissal. Both close paths send 2002, finish, and only then
 * schedule the web view's release.
 */
package io.adrop.ads.interstitial

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.os.ResultReceiver
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import io.adrop.ads.R
import io.adrop.ads.AdropSdk
import io.adrop.ads.Debouncer
import io.adrop.ads.InterstitialImpressionAction
import io.adrop.ads.InterstitialCloseAction
import io.adrop.ads.InterstitialUrlCallback
import io.adrop.ads.MraidWebView
import io.adrop.ads.WebViewRegistry

class AdropInterstitialAdActivity : AppCompatActivity() {

    private var container: FrameLayout? = null
    private var resultReceiver: ResultReceiver? = null
    /**
     * Empty until initialize reads AD_ID_EXTRA, and stays empty if the extra is missing.
     */
    internal var txId: String = ""
    internal var closed = false

    /** Sends the impression (2000) once the ad has stayed open for the debounce delay. */
    internal val impressionDebouncer = Debouncer(AdropSdk.getInstance().executor, InterstitialImpressionAction(this))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // If initialize throws before resultReceiver is read, the 2004 below goes nowhere and the
        // activity only finishes.
        try {
            initialize(savedInstanceState)
        } catch (e: Exception) {
            Bundle().apply {
                putInt("Adrop_Interstitial_Action", 2004)
                resultReceiver?.send(1002, this)
            }
            finish()
        }
    }

    override fun onResume() {
        super.onResume()

        val now = System.currentTimeMillis()
        val onForeground = getPreferences(MODE_PRIVATE).getLong(FOREGROUND_TIME_STAMP, 0)
        val onBackground = getPreferences(MODE_PRIVATE).getLong(BACKGROUND_TIME_STAMP, 0)
        // Shifts the start time forward by the length of the background gap. Example: foreground
        // 1000, background 5000, now 9000 gives 9000 - 4000 = 5000, so 4000 ms of foreground time
        // still counts. After the reset in initialize, both reads are 0 and the result is now.
        val adjustedForegroundTime = now - (onBackground - onForeground)

        getPreferences(MODE_PRIVATE).edit().apply {
            putLong(FOREGROUND_TIME_STAMP, adjustedForegroundTime)
            remove(BACKGROUND_TIME_STAMP)
            // commit writes synchronously, so onBackPressed sees the new value at once.
            commit()
        }
    }

    override fun onPause() {
        super.onPause()

        val now = System.currentTimeMillis()
        getPreferences(MODE_PRIVATE).edit().apply {
            putLong(BACKGROUND_TIME_STAMP, now)
            commit()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        resultReceiver = null
        container?.removeAllViews()
    }

    override fun onBackPressed() {
        // Sent on every back press, including presses that are then ignored.
        sendAction(2005)
        val webView = WebViewRegistry.getWebView(txId)
        val now = System.currentTimeMillis()
        // Defaults to now, so with no stored timestamp the elapsed time is 0 and back is ignored
        // while the web view exists.
        val onForeground = getPreferences(MODE_PRIVATE).getLong(FOREGROUND_TIME_STAMP, now)
        // Back is ignored for 30 seconds of foreground time while the ad's web view exists
        if (now - onForeground < 30000 && webView != null) {
            return
        }

        Bundle().apply {
            putInt("Adrop_Interstitial_Action", 2002)
            resultReceiver?.send(1002, this)
        }

        finish()
        // Runs after finish, so the view is still registered while the activity is torn down.
        WebViewRegistry.scheduleRelease(txId)
    }

    private fun initialize(savedInstanceState: Bundle?) {
        val orientation = resources.configuration.orientation
        // Locks the orientation the activity started in; an undefined orientation falls back to
        // portrait.
        requestedOrientation = when (orientation) {
            Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        setContentView(R.layout.activity_adrop_interstitial_ad)
        container = findViewById(R.id.interstitial_container)
        resultReceiver = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            intent.getParcelableExtra(RESULT_RECEIVER_EXTRA, ResultReceiver::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<ResultReceiver>(RESULT_RECEIVER_EXTRA)
        }

        intent.extras?.apply {
            getString(UNIT_ID_EXTRA)
            txId = getString(AD_ID_EXTRA) ?: ""
        }
        (WebViewRegistry.getWebView(txId) as MraidWebView?)?.apply {
            container?.addView(this)
            // Clicks in the page go to InterstitialUrlCallback, and close requests go to
            // InterstitialCloseAction.
            onClickRequestedListener = InterstitialUrlCallback(this@AdropInterstitialAdActivity)
            onCloseRequestedListener = InterstitialCloseAction(this@AdropInterstitialAdActivity)
        }

        // Only on first creation, not restore, is 2003 sent, 2000 scheduled and the timestamps reset. A
        // recreated activity neither re-reports nor restarts the back timer.
        if (savedInstanceState == null) {
            Bundle().apply {
                putInt("Adrop_Interstitial_Action", 2003)
                resultReceiver?.send(1002, this)
            }

            impressionDebouncer.schedule()

            getPreferences(MODE_PRIVATE).edit().apply {
                remove(FOREGROUND_TIME_STAMP)
                remove(BACKGROUND_TIME_STAMP)
                commit()
            }
        }
    }

    private fun closeActivity() {
        // Same 2002, finish and release order as the back path once its 30-second hold has passed.
        Bundle().apply {
            putInt("Adrop_Interstitial_Action", 2002)
            resultReceiver?.send(1002, this)
        }
        finish()
        WebViewRegistry.scheduleRelease(txId)
    }

    internal fun sendAction(action: Int) {
        resultReceiver?.send(1002, Bundle().apply { putInt("Adrop_Interstitial_Action", action) })
    }

    private fun sendOpenUrl(url: String?) {
        Bundle().apply {
            putInt("Adrop_Interstitial_Action", 2001)
            putString("Adrop_Interstitial_Open_Url", url)
            resultReceiver?.send(1002, this)
        }
    }

    companion object {
        const val UNIT_ID_EXTRA = "interstitial_unit_id"
        const val AD_ID_EXTRA = "interstitial_tx_id"
        const val RESULT_RECEIVER_EXTRA = "interstitial_result_receiver"
        const val FOREGROUND_TIME_STAMP = "interstitial_activity_foreground"
        const val BACKGROUND_TIME_STAMP = "interstitial_activity_background"

        private var openCount = 0

        /**
         * Static entry that sends action 2001 with the url, which may be forwarded as given.
         */
        @JvmStatic
        fun handleUrl(activity: AdropInterstitialAdActivity, url: String) = activity.sendOpenUrl(url)
    }
}
