/*
 * Hashes a string's UTF-8 bytes with SHA-256 and returns the digest as lowercase hex.
 */
package io.adrop.ads

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

object HashUtils {
    fun sha256Hex(input: String): String {
        return try {
            val digest = MessageDigest.getInstance("SHA-256")
            val hashed = digest.digest(input.toByteArray(Charsets.UTF_8))
            buildString {
                for (b in hashed) {
                    // Each byte gives two hex digits, negative ones as their unsigned value (-1
                    // gives ff), so the 32-byte digest yields 64 characters.
                    append(String.format("%02x", b))
                }
            }
        } catch (_: NoSuchAlgorithmException) {
            // Fallback to empty string
            ""
        }
    }
}
