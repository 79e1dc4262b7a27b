/*
 * Reports whether the host app is debuggable. It first reads the app's ApplicationInfo and tests
 * FLAG_DEBUGGABLE. Only if that lookup throws does it fetch the signing certificates, through the
 * API that suits the SDK level, and look for one whose subject is the standard Android debug
 * certificate name. Errors in that fallback are logged, never thrown.
 */
package io.adrop.ads

import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.os.Build
import java.io.ByteArrayInputStream
import java.security.cert.CertificateException
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

internal object AppDebuggableChecker : () -> Boolean {
    override fun invoke(): Boolean {
        var exception = false
        var debuggerFlag = 0
        // The context comes from the AdropSdk singleton on every call, and nothing is cached
        // between calls.
        val pm = AdropSdk.getInstance().getContext().packageManager
        try {
            val pci = if (Build.VERSION.SDK_INT >= 33)
                pm.getApplicationInfo(
                    LazyServiceRegistry.packageName.value as String,
                    PackageManager.ApplicationInfoFlags.of(0)
                )
            else
                @Suppress("DEPRECATION") pm.getApplicationInfo(LazyServiceRegistry.packageName.value as String, 0)

            // Clears every flag but FLAG_DEBUGGABLE in the returned ApplicationInfo; flags that
            // hold FLAG_DEBUGGABLE become exactly that non-zero value, so result is true.
            pci.flags = pci.flags and ApplicationInfo.FLAG_DEBUGGABLE
            debuggerFlag = pci.flags
        } catch (e: Exception) {
            // Any failure, including the cast of the package name to String, sends control to the
            // certificate fallback.
            exception = true
        }

        // On the fallback path this is false, because debuggerFlag stayed 0; the signer loop then
        // sets it.
        var result = debuggerFlag != 0

        if (exception) {
            // fall back to looking for the Android debug signing certificate
            try {
                val signatures = when {
                    Build.VERSION.SDK_INT >= 33 -> {
                        val info = pm.getPackageInfo(
                            LazyServiceRegistry.packageName.value as String,
                            PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                        )
                        info.signingInfo.apkContentsSigners
                    }
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> {
                        @Suppress("DEPRECATION") val info = pm.getPackageInfo(
                            LazyServiceRegistry.packageName.value as String,
                            PackageManager.GET_SIGNING_CERTIFICATES
                        )
                        info.signingInfo.apkContentsSigners
                    }
                    else -> {
                        @Suppress("DEPRECATION") val info = pm.getPackageInfo(
                            LazyServiceRegistry.packageName.value as String,
                            PackageManager.GET_SIGNATURES
                        )
                        info.signatures
                    }
                }

                // result is overwritten for each signer, so the break keeps a match from being
                // reset by a later signer that does not match; an exception mid-loop leaves the
                // last value in place.
                for (signature in signatures) {
                    val cf: CertificateFactory = CertificateFactory.getInstance("X.509")
                    val c = cf.generateCertificate(
                        ByteArrayInputStream(signature.toByteArray())
                    ) as X509Certificate
                    result = c.subjectX500Principal.equals(X500Principal("CN=Android Debug,O=Android,C=US"))
                    if (result) {
                        break
                    }
                }
            } catch (e: PackageManager.NameNotFoundException) {
                LazyServiceRegistry.classLogger.error("isAppDebuggable NameNotFoundException $e")
            } catch (e: CertificateException) {
                LazyServiceRegistry.classLogger.error("isAppDebuggable CertificateException $e")
            } catch (e: Exception) {
                LazyServiceRegistry.classLogger.error("isAppDebuggable Exception $e")
            }
        }

        return result
    }
}
