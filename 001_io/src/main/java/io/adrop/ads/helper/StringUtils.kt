/*
 * Produces text forms of data: a lowercase hex SHA-256 digest, a hex dump of bytes, and substrings
 * cut around colons and underscores. The null-accepting helpers return an empty string for null
 * input.
 */
package io.adrop.ads.helper

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

internal object StringUtils {
    public fun sha256(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            // Kotlin's toByteArray encodes as UTF-8, so the digest covers the string's UTF-8
            // bytes.
            val hashBytes = digest.digest(input.toByteArray())
            hashBytes.joinToString("") { "%02x".format(it) }
        } catch (e: NoSuchAlgorithmException) {
            ""
        }
    }

    fun bytesToHex(array: ByteArray): String {
        var result = ""
        for (b in array) {
            val value = b.toInt() and 0xff
            // pad single-digit values with a leading zero
            if (value <= 15) {
                result += '0'
            }
            result += Integer.toHexString(value)
        }
        return result
    }

    fun extractSuffix(input: String?): String {
        // For "a:b:x_y_z" this takes "x_y_z" after the last colon, then "y_z" after its first
        // underscore; with no underscore the result is empty.
        return input?.substringAfterLast(":")?.substringAfter("_", "") ?: ""
    }

    fun getAfterColon(input: String?): String {
        return input?.substringAfter(":") ?: ""
    }
}
