/*
 * Acts as the app-facing entry point of the SDK. It also serves as a process-lifecycle observer.
 * initialize must run first: it records production mode and enables AdropInternal for the target
 * countries, storing the Application and loading the app key only when enabled. It then registers
 * this object with ProcessLifecycleOwner and tries to activate an optional backfill module. The
 * other calls read AdropInternal.getInstance(); most catch its failures and log that initialize is
 * required. Foreground transitions trigger a remote-config sync, and background transitions
 * enqueue a metrics flush through WorkManager.
 */
package io.adrop.ads

import android.app.Application
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.adrop.ads.banner.AdropQuestActivity
import io.adrop.ads.helper.StringUtils
import io.adrop.ads.logger.SimpleLogger
import io.adrop.ads.metrics.AdropMetricsFlushWorker
import io.adrop.ads.model.AdropTheme
import io.adrop.ads.splash.AdropSplashAdCache
import org.json.JSONObject

object Adrop : DefaultLifecycleObserver {
    /**
     * Written only by initialize; reads before that see false.
     */
    private var _production: Boolean = false
    @JvmStatic
    val isProduction: Boolean
        get() = _production
    @JvmStatic
    val sdkVersion: String
        get() = "1.7.0-alpha02"

    @JvmStatic
    fun initialize(context: Application, production: Boolean = false) {
        // Delegates with no target countries and no token key, so the three overloads share one
        // code path.
        initialize(context, production, arrayOf(), null)
    }

    /**
     * Targeting countries is optional.
     */
    @JvmStatic
    fun initialize(context: Application, production: Boolean, targetCountries: Array<String> = arrayOf()) {
        initialize(context, production, targetCountries, null)
    }

    /**
     * Starts the SDK. The app key is only loaded when the SDK is active for the target countries.
     */
    @JvmStatic
    fun initialize(context: Application, production: Boolean, targetCountries: Array<String>, tokenKey: String? = null) {
        // Set before anything else so the isProduction check just below already sees the new
        // value.
        _production = production
        val logger = SimpleLogger(this::class.java)
        if (!isProduction) {
            Log.w("Adrop::" + logger.klass.simpleName, "\u26a0\ufe0f !!ATTENTION!! \u26a0\ufe0f\nAdrop is not in production mode.\nPlease make sure that the Adrop SDK is set to production mode before deployment.\nLearn more: https://help.sdk.example/developer-guide/android-sdk")
        }
        val adropInternal = AdropInternal.getInstance()
        // When the SDK is not enabled for these countries, the application reference and app key
        // are left untouched; the lifecycle observer and backfill activation still run below.
        adropInternal.enabled = AdropInternal.isActiveInCountry(targetCountries)
        if (adropInternal.enabled) {
            adropInternal.application = context
            adropInternal.config.loadAppKey(tokenKey)
        }
        // Lifecycle observers are expected to be added on the main thread, so the registration is
        // posted to the UI executor instead of running on the caller's thread.
        adropInternal.uiThreadExecutor.execute {
            ProcessLifecycleOwner.get().lifecycle.addObserver(this)
        }
        activateBackfillIfAvailable()
    }

    /**
     * If the Backfill module is on the classpath, activate it automatically via reflection.
     */
    private fun activateBackfillIfAvailable() {
        // Looks up the backfill class and calls its static activate method; a missing class or any
        // reflection failure is swallowed, so initialization continues without backfill.
        try {
            val clazz = Class.forName("io.adrop.adrop_ads_backfill.AdropAdsBackfill")
            val activateMethod = clazz.getMethod("activate")
            activateMethod.invoke(null)
        } catch (_: ClassNotFoundException) {
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun setUID(uid: String) {
        try {
            val adropInternal = AdropInternal.getInstance()
            val adropConfig = adropInternal.config
            val json = JSONObject()
            json.put("uid", uid)
            // The uid is first wrapped in a JSON object such as {"uid":"abc"}. updateUid then
            // receives the result of StringUtils.sha256 on that JSON string, not the raw uid.
            val sha256Uid = StringUtils.sha256(json.toString())
            adropConfig.updateUid(sha256Uid)
        } catch(_: Exception) {
            SimpleLogger(this::class.java).log("setUID function can only be used after calling initialize.")
        }
    }

    @JvmStatic
    fun setTheme(theme: AdropTheme) {
        try {
            val adropInternal = AdropInternal.getInstance()
            val adropConfig = adropInternal.config
            
            // Check if theme is actually changing
            if (adropConfig.themeMode != theme) {
                adropConfig.setThemeMode(theme)
                
                // Clear splash ad cache when theme changes
                AdropSplashAdCache.clearAllCaches(adropInternal.application)
            }
        } catch(_: Exception) {
            SimpleLogger(this::class.java).log("setTheme function can only be used after calling initialize.")
        }
    }

    /**
     * Loads the given app key into the SDK configuration.
     */
    @JvmStatic
    fun setTokenKey(tokenKey: String) {
        // Unlike setUID and setTheme, this has no catch, so a failure from getInstance propagates
        // to the caller.
        val adropInternal = AdropInternal.getInstance()
        val adropConfig = adropInternal.config
        adropConfig.loadAppKey(tokenKey)
    }

    @JvmStatic
    fun handleDeepLink(intent: Intent): Boolean {
        // Without an adrop_landing_url query parameter on the intent's data, the intent is not
        // handled and false is returned immediately.
        val landingUrl = intent.data?.getQueryParameter("adrop_landing_url") ?: return false
        val application = try {
            val adropInternal = AdropInternal.getInstance()
            adropInternal.application
        } catch (_: Exception) {
            SimpleLogger(this::class.java).log("handleDeepLink error: Adrop SDK is not initialized.")
            return false
        }
        return openUrl(application, landingUrl)
    }

    /**
     * Opens the quest page of the given channel.
     */
    @JvmStatic
    fun openQuest(context: Context, channel: String, path: String? = null) {
        // Normalizes path to start with "/": "abc" becomes "/abc", null becomes "/", and "/x"
        // stays "/x", so the channel and path are always separated.
        val validPath = if (path != null && path.startsWith("/")) {
            path
        } else {
            "/" + (path ?: "")
        }
        openUrl(context, "https://quest.sdk.example/$channel$validPath")
    }

    private fun openUrl(context: Context, url: String): Boolean {
        return try {
            val intent = Intent(context, AdropQuestActivity::class.java)
            // NEW_TASK is required because context may be a non-Activity, such as the Application
            // passed from handleDeepLink.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.putExtra("ADROP_QUEST_DESTINATION_URL", url)
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            SimpleLogger(Adrop::class.java).log("Failed to open $url: ${e.message}")
            // Any failure to start the activity is logged and reported as false instead of being
            // thrown.
            false
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)

        // Each time the app process comes to the foreground, remote config is synced; if the SDK
        // is not initialized the exception is ignored.
        try {
            val adropInternal = AdropInternal.getInstance()
            adropInternal.config.syncRemoteConfig()
        } catch (_: Exception) {
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        // Returns early when no application is available, since WorkManager needs a context to
        // enqueue work.
        val application = try {
            val adropInternal = AdropInternal.getInstance()
            adropInternal.application
        } catch (_: Exception) {
            return
        }
        // When the process goes to the background, a one-time AdropMetricsFlushWorker job is
        // queued.
        val workRequest: OneTimeWorkRequest = OneTimeWorkRequest.Builder(AdropMetricsFlushWorker::class.java).build()
        WorkManager.getInstance(application)
            .enqueue(workRequest)
    }

}
