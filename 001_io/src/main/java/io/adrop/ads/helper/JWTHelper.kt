package io.adrop.ads.helper

import android.util.Base64
import org.json.JSONObject

internal object JWTHelper {
    fun isAndroidJwt(token: String): Boolean {
        val parts = token.split(".")
        if (parts.size != 3) {
            return false
        }

        // getPlatform wraps any decode or JSON error in IllegalArgumentException. Catching it here
        // makes a malformed token count as non-Android.
        try {
            val platform = getPlatform(token)
            // if platform is not given, return true
            if (platform == null) {
                return true
            }
            return platform == "android"
        } catch (e: Exception) {
            return false
        }
    }

    fun getPlatform(jwt: String): String? {
        try {
            // Split the JWT into its three parts: header, payload, and signature
            val parts = jwt.split(".")
            if (parts.size != 3) {
                return null
            }

            // Decode the payload part (second part) from Base64
            val payload = String(Base64.decode(parts[1], Base64.URL_SAFE), Charsets.UTF_8)

            // Parse the payload as JSON
            val jsonPayload = JSONObject(payload)

            // Check if the platform field exists and return its value
            return if (jsonPayload.has("platform")) {
                // A platform value that is present but empty is treated like an absent one, so the
                // token is accepted.
                jsonPayload.optString("platform").takeIf { it.isNotEmpty() }
           } else {
                null
            }
        } catch (e: Exception) {
            // Every Base64 or JSON failure is rethrown as IllegalArgumentException, with the cause
            // kept.
            throw IllegalArgumentException("Invalid JWT format", e)
        }
    }
}
