/*
 * Gathers app, device, network, locale and advertising facts in one singleton whose properties
 * each compute on first read and then keep that value for the rest of the process. Most of them
 * read the Application from AdropInternal, so that must be set up before any of them is first
 * touched. info pulls every other property into a JSON object, so reading it forces all of them,
 * including the blocking advertising-id lookup and the package-manager signature reads. Several
 * properties catch their own failures and fall back to "unknown", "" or false instead of throwing.
 */
package io.adrop.ads.helper

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import android.content.res.Resources
import android.telephony.TelephonyManager
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.adrop.ads.AdropInternal
import io.adrop.ads.logger.SimpleLogger
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.util.Locale
import java.util.TimeZone
import javax.security.auth.x500.X500Principal
import org.json.JSONObject

object Device {

    private val logger = SimpleLogger(Device::class.java)

    val platform: String by lazy { "android" }

    /**
     * Holds the package name rather than a display label; appVersion, appDebuggable and
     * certificateFingerprint all pass it as the key for their PackageManager lookups.
     */
    val appName: String by lazy {
        val context: Context = AdropInternal.instance().application
        context.packageName ?: ""
    }

    val appVersion: String by lazy {
        try {
            val context: Context = AdropInternal.instance().application
            val pm = context.packageManager
            // From API 33 the int-flag overload is deprecated, so the PackageInfoFlags form is
            // used there; both request no extra fields because only versionName is read.
            val pi = if (Build.VERSION.SDK_INT >= 33) {
                pm.getPackageInfo(appName, PackageManager.PackageInfoFlags.of(0))
            } else {
                pm.getPackageInfo(appName, 0)
            }
            pi.versionName
        } catch (e: Exception) {
            "unknown"
        }
    }

    /**
     * Decides debug status from the manifest debuggable flag first, and only if that lookup
     * throws, from whether any signing certificate carries the default debug subject.
     */
    val appDebuggable: Boolean by lazy {
        var shouldCheckSignature = false
        val context: Context = AdropInternal.instance().application
        val pm = context.packageManager

        try {
            val applicationInfo = if (Build.VERSION.SDK_INT >= 33) {
                pm.getApplicationInfo(appName, PackageManager.ApplicationInfoFlags.of(0))
            } else {
                pm.getApplicationInfo(appName, 0)
            }
            applicationInfo.flags = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE
            // A successful lookup always returns here, so the signature path below runs only after
            // an exception.
            return@lazy applicationInfo.flags != 0
        } catch (ignored: Exception) {
            shouldCheckSignature = true
        }

        // Fall back to detecting the default debug signing certificate
        if (shouldCheckSignature) {
            try {
                // Signing info needs GET_SIGNING_CERTIFICATES from API 28, wrapped in
                // PackageInfoFlags from API 33; older releases only offer the signatures array.
                val signers = if (Build.VERSION.SDK_INT >= 33) {
                    val bits: Int = PackageManager.GET_SIGNING_CERTIFICATES
                    pm.getPackageInfo(appName, PackageManager.PackageInfoFlags.of(bits.toLong()))
                        .signingInfo.apkContentsSigners
                } else if (Build.VERSION.SDK_INT >= 28) {
                    pm.getPackageInfo(appName, PackageManager.GET_SIGNING_CERTIFICATES)
                        .signingInfo.apkContentsSigners
                } else {
                    pm.getPackageInfo(appName, PackageManager.GET_SIGNATURES).signatures
                }
                // Each signer is parsed as an X.509 certificate and compared by exact subject, and
                // a match on any one signer is enough to return true.
                for (signature in signers) {
                    val inputStream = ByteArrayInputStream(signature.toByteArray())
                    val certFact = CertificateFactory.getInstance("X.509")
                    val x509Cert = certFact.generateCertificate(inputStream) as X509Certificate
                    if (x509Cert.subjectX500Principal == X500Principal("CN=Android Debug,O=Android,C=US")) {
                        return@lazy true
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                logger.log("isAppDebuggable NameNotFoundException $e")
                return@lazy false
            } catch (e: CertificateException) {
                logger.log("isAppDebuggable CertificateException $e")
                return@lazy false
            } catch (e: Exception) {
                logger.log("isAppDebuggable Exception $e")
                return@lazy false
            }
        }

        false
    }

    val osVersion: String by lazy { Build.VERSION.RELEASE }

    val apiLevel: String by lazy { Build.VERSION.SDK_INT.toString() }

    val deviceModel: String by lazy { Build.MODEL }

    /**
     * Converts the system display width from pixels to density-independent units using the app's
     * density, e.g. 1080 px at density 2.625 gives about 411.4.
     */
    val deviceWidth: Double by lazy {
        val metrics = Resources.getSystem().displayMetrics
        val context: Context = AdropInternal.instance().application
        (metrics.widthPixels.toFloat() / context.resources.displayMetrics.density).toDouble()
    }

    val deviceHeight: Double by lazy {
        val metrics = Resources.getSystem().displayMetrics
        val context: Context = AdropInternal.instance().application
        (metrics.heightPixels.toFloat() / context.resources.displayMetrics.density).toDouble()
    }

    val manufacturer: String by lazy { Build.MANUFACTURER }

    val webViewUserAgent: String by lazy {
        return@lazy WebViewUserAgent()
    }

    val networkOperator: String by lazy {
        // Below Android Q this returns "unknown" without querying TelephonyManager;
        // networkOperatorName follows the same rule.
        return@lazy if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            try {
                val context: Context = AdropInternal.instance().application
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                telephonyManager.networkOperator
            } catch (e: Exception) {
                "unknown"
            }
        } else {
            "unknown"
        }
    }

    val networkOperatorName: String by lazy {
        return@lazy if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
            try {
                val context: Context = AdropInternal.instance().application
                val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
                telephonyManager.networkOperatorName
            } catch (e: Exception) {
                "unknown"
            }
        } else {
            "unknown"
        }
    }

    /**
     * Locale and time zone are captured at first read, so later changes to the system defaults are
     * not picked up.
     */
    val locale: Locale by lazy { return@lazy Locale.getDefault() }

    val timeZone: String by lazy { return@lazy TimeZone.getDefault().id }

    // Offset from UTC in seconds
    val timeZoneOffset: Int by lazy {
        // The offset is taken for the moment of first read and cached, so a later daylight-saving
        // shift is not reflected; e.g. UTC+9 gives 32400000 ms / 1000 = 32400.
        val currentTimeMillis = System.currentTimeMillis()
        return@lazy TimeZone.getDefault().getOffset(currentTimeMillis) / 1000
    }

    /**
     * The first read pays for every listed property, including the package queries and the
     * advertising-id call, and the resulting string is then fixed for the process.
     */
    val info: String by lazy {
        JSONObject().apply {
            put("platform", platform)
            put("appName", appName)
            put("appVersion", appVersion)
            put("appDebuggable", appDebuggable)
            put("osVersion", osVersion)
            put("apiLevel", apiLevel)
            put("deviceModel", deviceModel)
            put("deviceWidth", deviceWidth)
            put("deviceHeight", deviceHeight)
            put("manufacturer", manufacturer)
            put("webViewUserAgent", webViewUserAgent)
            put("networkOperator", networkOperator)
            put("networkOperatorName", networkOperatorName)
            put("locale", locale.toString())
            put("timeZone", timeZone)
            put("timeZoneOffset", timeZoneOffset)
            put("certificateFingerprint", certificateFingerprint)
            put("adId", adId)
        }.toString()
    }

    /**
     * Hashes the DER encoding of the first signer's certificate only with SHA-1, then hex-encodes
     * it via StringUtils.bytesToHex; it stays "" when there are no signers or any step throws.
     */
    val certificateFingerprint: String by lazy {
        var fingerprint = ""
        val context: Context = AdropInternal.instance().application
        val pm = context.packageManager
        try {
            val signers = if (Build.VERSION.SDK_INT >= 33) {
                val bits: Int = PackageManager.GET_SIGNING_CERTIFICATES
                pm.getPackageInfo(appName, PackageManager.PackageInfoFlags.of(bits.toLong()))
                    .signingInfo.apkContentsSigners
            } else if (Build.VERSION.SDK_INT >= 28) {
                pm.getPackageInfo(appName, PackageManager.GET_SIGNING_CERTIFICATES)
                    .signingInfo.apkContentsSigners
            } else {
                pm.getPackageInfo(appName, PackageManager.GET_SIGNATURES).signatures
            }
            if (signers.isNotEmpty()) {
                val inputStream = ByteArrayInputStream(signers[0].toByteArray())
                val certFact = CertificateFactory.getInstance("X.509")
                val x509Cert = certFact.generateCertificate(inputStream) as X509Certificate
                val messageDigest = MessageDigest.getInstance("SHA-1")
                fingerprint = StringUtils.bytesToHex(messageDigest.digest(x509Cert.encoded))
            }
        } catch (e: Exception) {
            logger.log("Exception when signing certificate fingerprint. $e")
        }
        fingerprint
    }

    /**
     * The advertising id is reported only when the user has not limited ad tracking; otherwise, or
     * on any failure, the value is "".
     */
    val adId: String by lazy {
        var id = ""
        var isLimitAdTrackingEnabled = true
        val application = AdropInternal.instance().application
        try {
            // This call blocks on Google Play services and the library rejects calls from the main
            // thread, so a failure here leaves the id empty for the rest of the process because
            // the lazy value is cached.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(application)
            isLimitAdTrackingEnabled = adInfo.isLimitAdTrackingEnabled
            if (!isLimitAdTrackingEnabled) {
                id = adInfo.id ?: ""
            }
            // An all-zero id is cleared so that it reads the same as no id at all.
            if (id == "00000000-0000-0000-0000-000000000000") {
                id = ""
            }
        } catch (ignored: Exception) {
        }
        id
    }
}
