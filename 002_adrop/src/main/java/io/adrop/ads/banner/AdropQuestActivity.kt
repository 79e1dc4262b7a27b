/*
 * Hosts a full-screen WebView that loads a destination URL from the launching intent and connects
 * the page to native code. onCreate sets up the window, WebView settings, clients and a JavaScript
 * bridge, then loads the page. QuestWebViewClient and QuestChromeClient receive this activity; its
 * internal fields are visible to them. Until the load flags are set, each resume arms a 5000 ms
 * QuestLoadTimeoutTask, which onStop cancels.
 */
package io.adrop.ads.banner

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.webkit.JavascriptInterface
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ProgressBar
import android.window.OnBackInvokedCallback
import android.window.OnBackInvokedDispatcher
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import io.adrop.ads.AdropSdk
import io.adrop.ads.QuestChromeClient
import io.adrop.ads.QuestLoadTimeoutTask
import io.adrop.ads.QuestWebViewClient
import io.adrop.ads.R
import io.adrop.ads.UrlOpener
import org.json.JSONObject
import java.net.URISyntaxException
import java.util.Timer

@Suppress(
    "DEPRECATION",
    "SetJavaScriptEnabled",
    "OVERRIDE_DEPRECATION",
)
class AdropQuestActivity : AppCompatActivity() {
    private lateinit var progressBar: ProgressBar
    internal lateinit var webView: WebView
    /**
     * Filled from the ADROP_QUEST_DESTINATION_URL extra in onCreate, and falls back to an empty
     * string when the extra is absent.
     */
    private var destinationUrl = ""

    private var backCallback: OnBackInvokedCallback? = null

    /**
     * Pending chooser callback. fileChooserLauncher delivers one result to it and then clears it,
     * so it is never answered twice.
     */
    @JvmField
    internal var filePathCallback: ValueCallback<Array<Uri>>? = null

    internal var timer: Timer? = null
    /**
     * Nothing in this class sets pageLoaded or loadFailed. onResume reads both to decide whether
     * to arm the load timeout.
     */
    @JvmField
    internal var pageLoaded = false
    internal var loadFailed = false

    /**
     * Registered in a field initializer so that registration happens before the activity starts,
     * which registerForActivityResult requires.
     */
    @JvmField
    internal val fileChooserLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val uris =
                result.data?.data
                    ?.takeIf { result.resultCode == RESULT_OK && result.data != null }
                    ?.let { arrayOf(it) }
            filePathCallback?.onReceiveValue(uris)
            filePathCallback = null
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_adrop_quest)

        progressBar = findViewById(R.id.adrop_quest_loading)
        webView = findViewById(R.id.adrop_quest_webview)

        destinationUrl = intent.getStringExtra("ADROP_QUEST_DESTINATION_URL") ?: ""

        // White status bar with the light appearance, so its icons draw dark. API 30+ uses the
        // insets controller, and older versions use the deprecated system UI flag.
        window.statusBarColor = Color.WHITE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.setSystemBarsAppearance(
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS,
            )
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }

        configureEdgeToEdge()

        webView.apply {
            settings.javaScriptEnabled = true
            settings.mediaPlaybackRequiresUserGesture = false
            settings.domStorageEnabled = true
            settings.allowFileAccess = true
            settings.allowContentAccess = true
            // textZoom 100 ignores the system font scale. On API 29+ forced dark is turned off to
            // match the white background.
            settings.textZoom = 100

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                settings.forceDark = WebSettings.FORCE_DARK_OFF
            }

            webViewClient = QuestWebViewClient(this@AdropQuestActivity, webView)
            webChromeClient = QuestChromeClient(this@AdropQuestActivity)
            // Exposes this activity's @JavascriptInterface methods to page scripts as
            // window.Android, for example Android.close() or Android.callHandler(id,
            // "getAppVersion").
            addJavascriptInterface(this@AdropQuestActivity, "Android")

            setBackgroundColor(Color.WHITE)
            loadUrl(destinationUrl)
        }

        registerBackCallback()
    }

    private fun configureEdgeToEdge() {
        // Content draws behind the system bars, and the container is padded top and bottom by the
        // bar insets so the WebView stays uncovered. The insets are returned unconsumed.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        val container: View = findViewById(R.id.adrop_quest_container)
        ViewCompat.setOnApplyWindowInsetsListener(container) { view, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            view.setPadding(0, systemBars.top, 0, systemBars.bottom)
            insets
        }
    }

    private fun registerBackCallback() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            backCallback =
                OnBackInvokedCallback { handleBack() }.also {
                    onBackInvokedDispatcher.registerOnBackInvokedCallback(
                        OnBackInvokedDispatcher.PRIORITY_DEFAULT,
                        it,
                    )
                }
        }
    }

    internal fun showWebViewDeferred() {
        AdropSdk.getInstance().executor.execute {
            progressBar.visibility = View.GONE
            webView.visibility = View.VISIBLE
        }
    }

    // Returns true when the URL was handled outside of the WebView.
    internal fun handleUrlLoading(url: String): Boolean {
        // http(s) and javascript: URLs go to UrlOpener and count as handled.
        if (URLUtil.isNetworkUrl(url) || URLUtil.isJavaScriptUrl(url)) {
            UrlOpener.open(this, url)
            return true
        }
        val uri =
            try {
                Uri.parse(url)
            } catch (e: Exception) {
                return false
            }
        if (uri.scheme == "intent") {
            val parsedIntent =
                try {
                    Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    return false
                }
            // BROWSABLE plus a cleared component and selector make the intent resolve only by its
            // action, data and categories, never by an exact class named in the URL.
            parsedIntent.addCategory(Intent.CATEGORY_BROWSABLE)
            parsedIntent.component = null
            parsedIntent.selector = null
            return try {
                startActivity(parsedIntent)
                true
            } catch (e: ActivityNotFoundException) {
                // Falls back to the store page of the target app; false when no store app takes it
                val targetPackage = parsedIntent.`package`
                if (!targetPackage.isNullOrBlank()) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$targetPackage")))
                        true
                    } catch (e: ActivityNotFoundException) {
                        false
                    }
                } else {
                    false
                }
            }
        }
        // Any other scheme, such as tel: or mailto:, is offered as ACTION_VIEW. Any launch failure
        // returns false.
        return try {
            startActivity(Intent(Intent.ACTION_VIEW, uri))
            true
        } catch (e: Exception) {
            false
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts a fresh 5000 ms QuestLoadTimeoutTask unless the page has loaded or
        // the load failed. Cancelling first keeps at most one pending timer.
        if (!pageLoaded && !loadFailed) {
            timer?.cancel()
            timer = Timer().also { t -> t.schedule(QuestLoadTimeoutTask(this), 5000L) }
        }
    }

    override fun onStop() {
        super.onStop()
        // Because the timer is cancelled on stop, a backgrounded activity never times out. The
        // next onResume starts a new full 5000 ms wait.
        timer?.cancel()
        timer = null
    }

    override fun onDestroy() {
        super.onDestroy()
        val cb = backCallback
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && cb != null) {
            onBackInvokedDispatcher.unregisterOnBackInvokedCallback(cb)
        }
    }

    @JavascriptInterface
    fun close() {
        finish()
    }

    internal fun evaluateScript(script: String) {
        // Exceptions are swallowed and no result callback is passed, so script return values are
        // discarded.
        try {
            webView.evaluateJavascript(script, null)
        } catch (e: Exception) {
        }
    }

    @JavascriptInterface
    fun callHandler(requestId: String, sig: String) {
        if (sig == "getAppVersion") {
            val appVersion =
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // A null versionName throws at !!, and a missing package throws too. Both
                        // are caught, and the reply then carries "unknown".
                        packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0)).versionName!!
                    } else {
                        @Suppress("DEPRECATION")
                        packageManager.getPackageInfo(packageName, 0).versionName!!
                    }
                } catch (e: Exception) {
                    "unknown"
                }
            val result = "android/1.14.0/$appVersion"
            // JSONObject.quote makes both values escaped JavaScript string literals. For example,
            // requestId r1 and version 2.0 give window.bridge._receiveResult("r1",
            // "android/1.14.0/2.0").
            val script = "window.bridge._receiveResult(${JSONObject.quote(requestId)}, ${JSONObject.quote(result)})"
            // JavaScript interface methods run on a WebView background thread, so the script is
            // posted to the WebView's thread before it is evaluated.
            webView.post { evaluateScript(script) }
        }
    }

    @Suppress("DEPRECATION")
    override fun onBackPressed() {
        handleBack()
    }

    private fun handleBack() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    companion object {
        internal var instanceCount = 0
    }
}
