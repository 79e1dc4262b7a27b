/*
 * Computes the SHA-1 fingerprint of the app's first signing certificate as a lowercase hex string
 * with no separators. The signer list comes from a package lookup chosen by SDK level, the first
 * entry is parsed as X.509, and its encoded form is hashed. Any failure is logged, and the string
 * built so far is returned, which is empty if the error came before hashing.
 */
package io.adrop.ads

import android.content.pm.PackageManager
import android.content.pm.Signature
import android.os.Build
import java.io.ByteArrayInputStream
import java.security.MessageDigest
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate

internal object SigningCertFingerprintProvider : () -> String {

    override fun invoke(): String {
        var sha1 = ""

        val pm = AdropSdk.getInstance().getContext().packageManager
        try {
            val signatures: Array<Signature> = if (Build.VERSION.SDK_INT >= 33) {
                val info =
                    pm.getPackageInfo(
                        LazyServiceRegistry.packageName.value as String,
                        PackageManager.PackageInfoFlags.of(PackageManager.GET_SIGNING_CERTIFICATES.toLong())
                    )
                info.signingInfo.apkContentsSigners
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                @Suppress("DEPRECATION") val info =
                    pm.getPackageInfo(LazyServiceRegistry.packageName.value as String, PackageManager.GET_SIGNING_CERTIFICATES)
                info.signingInfo.apkContentsSigners
            } else {
                @Suppress("DEPRECATION") val info =
                    pm.getPackageInfo(LazyServiceRegistry.packageName.value as String, PackageManager.GET_SIGNATURES)
                info.signatures
            }

            // With no signers the result stays empty; when there are several, only signatures[0]
            // is used.
            if (signatures.isNotEmpty()) {
                val signature = signatures[0]
                val `in` = ByteArrayInputStream(signature.toByteArray())
                val cf = CertificateFactory.getInstance("X.509")
                val cert = cf.generateCertificate(`in`) as X509Certificate
                val md = MessageDigest.getInstance("SHA-1")
                val digest = md.digest(cert.encoded)
                for (i in digest.indices) {
                    // Masking with 0xFF turns signed bytes positive, so -1 becomes 255 and gives
                    // "ff"; byte 10 gives "a", which is padded to "0a", so a 20-byte digest yields
                    // 40 characters.
                    val appendString = Integer.toHexString(0xFF and digest[i].toInt())
                    if (appendString.length <= 1) {
                        sha1 += "0"
                    }
                    sha1 += appendString
                }
            }
        } catch (e: Exception) {
            LazyServiceRegistry.classLogger.error("Exception when signing certificate fingerprint. $e")
        }

        return sha1
    }
}
