package io.adrop.ads

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import androidx.core.content.edit
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import io.adrop.ads.banner.AdropQuestActivity
import io.adrop.ads.consent.AdropConsentManager
import io.adrop.ads.metrics.AdropMetricsFlushWorker
import io.adrop.ads.model.AdropTheme
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Adrop SDK 공개 진입점.
 *
 * [Application.onCreate]에서 [initialize]를 호출하면 SDK가 초기화됩니다.
 *
 * 예시 (Kotlin):
 * ```kotlin
 * class MyApp : Application() {
 *     override fun onCreate() {
 *         super.onCreate()
 *         Adrop.initialize(this, production = BuildConfig.DEBUG.not())
 *     }
 * }
 * ```
 */
object Adrop : DefaultLifecycleObserver {

    /** Backing field for [isProduction]. */
    private var _production = false
    /** Backing field for [consentManager]. */
    private var _consentManager: AdropConsentManager? = null

    /** true이면 프로덕션 모드, false이면 테스트 모드입니다. */
    @JvmStatic
    val isProduction: Boolean get() = _production
    /** Adrop SDK 버전 문자열. */
    @JvmStatic
    val sdkVersion: String get() = "1.14.0"

    /**
     * 설정된 동의 관리자. 설정되지 않았으면 null입니다.
     */
    @JvmStatic
    val consentManager: AdropConsentManager?
        get() = _consentManager

    // =========================================================================
    // public API
    // =========================================================================

    /**
     * SDK를 초기화합니다.
     *
     * @see initialize
     */
    @JvmStatic
    fun initialize(context: Application, production: Boolean = false) {
        // production defaults to false, so this overload runs in test mode and logs the warning
        // unless told otherwise.
        initialize(context, production, emptyArray(), null)
    }

    /**
     * SDK를 초기화합니다.
     *
     * @see initialize
     */
    @JvmStatic
    fun initialize(context: Application, production: Boolean, targetCountries: Array<String> = emptyArray()) {
        initialize(context, production, targetCountries, null)
    }

    /**
     * SDK를 초기화합니다.
     *
     * [Application.onCreate]에서 한 번만 호출하세요.
     *
     * @param context Application 컨텍스트.
     * @param production true이면 프로덕션 모드, false이면 테스트/개발 모드.
     * @param targetCountries 광고 대상 국가 코드 배열 (예: ["KR", "JP"]).
     * @param tokenKey 토큰 키. null이면 설정하지 않습니다.
     */
    @JvmStatic
    fun initialize(
        context: Application,
        production: Boolean,
        targetCountries: Array<String>,
        tokenKey: String? = null,
    ) {
        // This is set before the warning check and before sdk.initialize, so both see the new
        // mode.
        _production = production
        if (!Adrop.isProduction) {
            Log.w(
                "Adrop::${javaClass.simpleName}",
                "⚠️ !!ATTENTION!! ⚠️\n" +
                        "Adrop is not in production mode.\n" +
                        "Please make sure that the Adrop SDK is set to production mode before deployment.\n" +
                        "Learn more: https://help.example/developer-guide/adrop-sdk/android-sdk"
            )
        }

        val sdk = AdropSdk.getInstance()
        sdk.initialize(context, targetCountries, tokenKey)
        // SDK executor를 통해 ProcessLifecycleOwner에 옵저버를 등록.
        sdk.executor.execute {
            // onStart and onStop below are only delivered once this observer is registered.
            ProcessLifecycleOwner.get().lifecycle.addObserver(this@Adrop)
        }

        // Backfill external SDK 자동 활성화 (해당 라이브러리가 클래스패스에 있을 경우만)
        activateBackfillIfAvailable()
    }

    /**
     * 백필 artifact의 `AdropBackfill.activate()`를 reflection으로 호출한다.
     */
    private fun activateBackfillIfAvailable() {
        try {
            // Reflection keeps the backfill artifact optional. Any failure, including an exception
            // thrown inside activate(), is swallowed.
            Class.forName("io.adrop.adrop_ads_backfill.AdropBackfill")
                .getMethod("activate")
                .invoke(null)
        } catch (_: ClassNotFoundException) {
            // 백필 artifact 미포함 — 활성화 skip
        } catch (_: Exception) {
            // 그 외 reflection 에러는 무시
        }
    }

    /**
     * 사용자의 고유 ID를 설정합니다.
     *
     * @param uid 사용자 ID. 빈 문자열이면 무시됩니다.
     */
    @JvmStatic
    fun setUID(uid: String) {
        if (!AdropSdk.getInstance().isInitialized()) {
            if (!isProduction) {
                Log.w(
                    "Adrop::${javaClass.simpleName}",
                    "setUID function should be called after calling initialize."
                )
            }
            return
        }

        // An empty uid leaves the stored uid, hash and consent untouched.
        if (uid.isEmpty()) {
            if (!isProduction) {
                Log.w("Adrop::${javaClass.simpleName}", "setUID function called with empty uid.")
            }
            return
        }

        val inventory = AdropSdk.getInstance().inventory
        // The whole update runs under this lock, so concurrent setUID calls apply one at a time.
        synchronized(inventory) {
            // For example, uid "abc" gives the bundle {"uid":"abc"}, whose 64-character SHA-256
            // hex is compared with the stored hash.
            val bundle = JSONObject().put("uid", uid).toString()
            val bundleHex = HashUtils.sha256Hex(bundle)
            val sameHash = inventory.uid == bundleHex
            val externalUidMatches = inventory.externalUid == uid

            // 같은 해시면 외부 UID만 갱신.
            if (sameHash) {
                if (!externalUidMatches) {
                    inventory.externalUid = uid
                    inventory.prefs.putString("adrop_external_uid", uid)
                }
                return
            }

            // 이전 해시가 Base32 UID 형식이 아니면 마케팅 동의 상태를 초기화.
            if (inventory.uid.isNotEmpty()) {
                val previousHash = inventory.uid
                // A value counts as a Base32 UID only if it has exactly 26 characters, each below
                // 256 and without a -1 entry in base32Lookup.
                var previousIsBase32Uid = previousHash.length == 26
                if (previousIsBase32Uid) {
                    for (ch in previousHash) {
                        if (ch.code >= 256 || Base32Codec.base32Lookup[ch.code].toInt() == -1) {
                            previousIsBase32Uid = false
                            break
                        }
                    }
                }
                // Any other non-empty previous hash, for example a 64-character hex, clears
                // marketing consent in memory and prefs and forces a recheck.
                if (!previousIsBase32Uid) {
                    inventory.marketingConsent = null
                    inventory.marketingConsentedAt = null
                    inventory.prefs.remove("adrop_marketing_consent")
                    inventory.prefs.remove("adrop_marketing_consented_at")
                    inventory.updateRecheck(null, true)
                    inventory.clearInventoryVersion()
                }
            }

            // 이전 해시가 Base32 UID 형식이면 이전 UID로 백그라운드 작업을 실행.
            val currentHash = inventory.uid
            var currentIsBase32Uid = currentHash.length == 26
            if (currentIsBase32Uid) {
                for (ch in currentHash) {
                    if (ch.code >= 256 || Base32Codec.base32Lookup[ch.code].toInt() == -1) {
                        currentIsBase32Uid = false
                        break
                    }
                }
            }
            // Only a hash in Base32 UID form is handed to SetCustomPropertyAction.
            if (currentIsBase32Uid) {
                val previousUid = inventory.uid
                // If AdropPrefs cannot be created, the background task is skipped but setUID
                // continues.
                val prefs = try {
                    AdropPrefs(AdropSdk.getInstance().getContext())
                } catch (_: Exception) {
                    null
                }
                if (prefs != null) {
                    val operation = SetCustomPropertyAction(prefs, previousUid)
                    // The task is launched, not awaited, so it can finish after the new uid is
                    // stored and the lock is released.
                    AdropSingletons.instance.scope.launch { operation() }
                }
            }

            // The new uid is stored only after the previous hash has been used above.
            inventory.externalUid = uid
            inventory.prefs.putString("adrop_external_uid", uid)
            inventory.setUid(bundleHex)
            // This forced refresh is requested while the lock is still held.
            inventory.fetchConfig(force = true)
        }
    }

    /**
     * 앱 테마를 설정합니다.
     *
     * @param theme [AdropTheme.DARK] 또는 [AdropTheme.LIGHT].
     */
    @JvmStatic
    fun setTheme(theme: AdropTheme) {
        if (!AdropSdk.getInstance().isInitialized()) {
            if (!isProduction) {
                Log.w(
                    "Adrop::${javaClass.simpleName}",
                    "setTheme function should be called after calling initialize."
                )
            }
            return
        }

        val inventory = AdropSdk.getInstance().inventory
        val themeChanged = inventory.theme != theme
        // 테마가 바뀐 경우에만 저장하고 후속 작업을 실행.
        if (themeChanged) {
            inventory.theme = theme
            inventory.prefs.putString("adrop_themeMode", theme.name)
            AdropSdk.getInstance().scope.launch(ClearSplashAdPrefsSuspend(AdropSdk.getInstance().getContext()))
        }
    }

    /**
     * 마케팅 동의 여부를 설정합니다.
     *
     * 이전 상태에서 변경된 경우에만 동기적으로 저장하고 후속 작업을 실행합니다.
     *
     * @param consent true이면 동의, false이면 거부.
     */
    @JvmStatic
    fun setMarketingConsent(consent: Boolean) {
        if (!AdropSdk.getInstance().isInitialized()) {
            if (!isProduction) {
                Log.w(
                    "Adrop::${javaClass.simpleName}",
                    "setMarketingConsent function should be called after calling initialize."
                )
            }
            return
        }

        val inventory = AdropSdk.getInstance().inventory
        // Consent is stored as 1 and refusal as 0. A null status, as left by setUID, means no
        // current choice.
        val statusValue = if (consent) 1 else 0

        // An unchanged value returns early, so the consent timestamp keeps the time the value was
        // first set.
        if (inventory.marketingConsent == statusValue) {
            return
        }

        inventory.marketingConsent = statusValue
        inventory.marketingConsentedAt = System.currentTimeMillis()
        // commit = true writes the status synchronously before the sync action is launched.
        inventory.prefs.prefs.edit(commit = true) {
            putInt("adrop_marketing_consent", statusValue)
        }
        val consentedAt = inventory.marketingConsentedAt
        if (consentedAt == null) {
            inventory.prefs.remove("adrop_marketing_consented_at")
        } else {
            inventory.prefs.putLong("adrop_marketing_consented_at", consentedAt)
        }

        AdropSdk.getInstance().scope.launch(StateRefreshJob::run)
    }

    /**
     * 토큰 키를 설정합니다.
     *
     * @param tokenKey 토큰 키.
     */
    @JvmStatic
    fun setTokenKey(tokenKey: String) {
        if (!AdropSdk.getInstance().isInitialized()) {
            if (!isProduction) {
                Log.w(
                    "Adrop::${javaClass.simpleName}",
                    "setTokenKey function should be called after calling initialize."
                )
            }
            return
        }

        val inventory = AdropSdk.getInstance().inventory
        inventory.loadAppKey(tokenKey)
    }

    /**
     * 딥링크를 처리합니다.
     *
     * 인텐트 데이터에 `adrop_landing_url` 쿼리 파라미터가 있으면 해당 URL을 엽니다.
     *
     * @param intent 처리할 인텐트.
     * @return URL을 열었으면 true, 그 외 false.
     */
    @JvmStatic
    fun handleDeepLink(intent: Intent): Boolean {
        // Missing intent data or a missing adrop_landing_url parameter returns false without
        // logging.
        val url = intent.data?.getQueryParameter("adrop_landing_url") ?: return false

        // Only http and https are accepted, compared in lowercase. This check runs before the
        // initialization check.
        val scheme = Uri.parse(url).scheme?.lowercase()
        if (scheme != "http" && scheme != "https") {
            if (!isProduction) {
                Log.e(
                    "Adrop::${javaClass.simpleName}",
                    "handleDeepLink error: unsupported landing url."
                )
            }
            return false
        }

        if (!AdropSdk.getInstance().isInitialized()) {
            if (!isProduction) {
                Log.e(
                    "Adrop::${javaClass.simpleName}",
                    "handleDeepLink error: Adrop SDK is not initialized."
                )
            }
            return false
        }
        return openUrl(AdropSdk.getInstance().getContext(), url)
    }

    /**
     * SDK가 초기화된 경우, 첫 호출이면 설정을 강제로 가져오고 이후에는 필요 시 갱신합니다.
     */
    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        if (!AdropSdk.getInstance().isInitialized()) return
        val inventory = AdropSdk.getInstance().inventory
        // The first onStart that finds refreshPending false forces a fetch and sets the flag.
        // Later starts only refresh when due.
        if (!inventory.refreshPending) {
            inventory.refreshPending = true
            inventory.fetchConfig(force = true)
        } else {
            inventory.refreshIfDue()
        }
    }

    /**
     * SDK가 초기화된 경우 메트릭 플러시 작업을 WorkManager에 등록합니다.
     */
    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        if (!AdropSdk.getInstance().isInitialized()) return

        // A new one-time request is enqueued on every stop, so each move to the background
        // schedules a flush.
        val workRequest = OneTimeWorkRequest.Builder(AdropMetricsFlushWorker::class.java).build()
        WorkManager.getInstance(AdropSdk.getInstance().getContext()).enqueue(workRequest)
    }

    /**
     * 등록된 리스너가 있으면 WebView를 전달합니다.
     *
     * @param webView 등록할 WebView.
     */
    @JvmStatic
    fun registerWebView(webView: WebView) {
        WebViewRegistration.handler?.invoke(webView)
    }

    /**
     * Adrop Quest를 엽니다.
     *
     * @param context 호출 컨텍스트.
     * @param channel Quest 채널 식별자.
     * @param path Quest 경로. '/'로 시작하지 않으면 앞에 '/'를 붙입니다.
     */
    @JvmStatic
    fun openQuest(context: Context, channel: String, path: String? = null) {
        // Examples: null becomes "/", "" becomes "/", "a/b" becomes "/a/b", and "/a" stays "/a".
        val formattedPath = path?.takeIf { it.startsWith('/') } ?: "/${path ?: ""}"
        val url = "${ApiEndpoints.questUrl}/$channel$formattedPath"
        // The result is ignored here, and failures are only logged outside production.
        openUrl(context, url)
    }

    internal fun setConsentManager(manager: AdropConsentManager?) {
        _consentManager = manager
    }

    // =========================================================================
    // private helpers
    // =========================================================================

    /**
     * [AdropQuestActivity]를 새 태스크로 시작해 URL을 엽니다.
     *
     * @return 성공 시 true, 실패 시 false.
     */
    private fun openUrl(context: Context, url: String): Boolean {
        return try {
            val intent = Intent(context, AdropQuestActivity::class.java).apply {
                // NEW_TASK allows starting from a non-activity context, such as the application
                // context used by handleDeepLink.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra("ADROP_QUEST_DESTINATION_URL", url)
            }
            context.startActivity(intent)
            true
        } catch (e: Exception) {
            if (!isProduction) {
                Log.e(
                    "Adrop::${javaClass.simpleName}",
                    "Failed to open $url: ${e.message}"
                )
            }
            false
        }
    }
}
