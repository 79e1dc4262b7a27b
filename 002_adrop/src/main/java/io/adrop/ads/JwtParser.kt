/*
 * Extracts the platform claim from a JWT by URL-safe Base64-decoding its middle segment and
 * parsing that as a JSON object.
 */
package io.adrop.ads

import android.util.Base64
import org.json.JSONObject

internal object JwtParser {

    fun parsePlatform(jwt: String): String? {
        return try {
            val parts = jwt.split(".")
            // A token without exactly three dot-separated parts returns null rather than throwing.
            if (parts.size != 3) return null

            val payload = String(Base64.decode(parts[1], Base64.URL_SAFE))
            val json = JSONObject(payload)

            // A missing claim and an empty claim both give null.
            if (json.has("platform")) json.optString("platform").ifEmpty { null } else null
        } catch (e: Exception) {
            // Any decode or JSON failure is rethrown as IllegalArgumentException that wraps the
            // cause.
            throw IllegalArgumentException("Invalid JWT format", e)
        }
    }
}
