/*
 * Wraps the app-private SharedPreferences file io.adrop.ads. Every write commits synchronously, so
 * it blocks the calling thread until the value is saved.
 */
package io.adrop.ads

import android.app.Application
import android.content.Context

internal class AdropPrefs(context: Application) {
    val prefs = context.getSharedPreferences(
        "io.adrop.ads",
        Context.MODE_PRIVATE
    )

    fun putBackfillValue(kind: String, unit: String, external: String) {
        // For example, kind banner and unit u1 give the key adrop_backfill_banner:u1.
        putString("adrop_backfill_$kind:$unit", external)
    }

    fun clearBackfills() {
        // filter builds a new list first, so removal does not iterate the live key set. Each key
        // is removed with its own commit.
        prefs.all.keys.filter { it.startsWith("adrop_backfill_") }.forEach { key ->
            remove(key)
        }
    }

    fun putString(key: String, value: String) {
        prefs.edit().run {
            putString(key, value)
            commit()
        }
    }

    fun putLong(key: String, value: Long) {
        prefs.edit().run {
            putLong(key, value)
            commit()
        }
    }

    fun remove(key: String) {
        prefs.edit().run {
            remove(key)
            commit()
        }
    }
}
