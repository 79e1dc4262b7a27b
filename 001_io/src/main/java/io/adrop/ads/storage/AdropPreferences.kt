/*
 * Reads SDK settings from a private SharedPreferences file and writes backfill entries and long
 * values to it, committing each write synchronously. Every key carries a shared prefix, and
 * backfill keys carry a longer one so that clearBackfill can find all of them.
 */
package io.adrop.ads.storage

import android.content.Context

class AdropPreferences(context: Context) {

    companion object {
        private const val PREFIX_ADROP = "adrop_"
        private const val PREFIX_BACKFILL = PREFIX_ADROP + "backfill_"
    }

    private val sharedPreferences = context.getSharedPreferences("io.adrop.ads", Context.MODE_PRIVATE)
    
    /**
     * A missing uid reads as an empty string, never null.
     */
    val uid: String
        get() = sharedPreferences.getString("${PREFIX_ADROP}uid", null) ?: ""

    val displayTag: String?
        get() = sharedPreferences.getString("${PREFIX_ADROP}displayTag", null)

    val displayTagMacro: String?
        get() = sharedPreferences.getString("${PREFIX_ADROP}displayTagMacro", null)

    val lastConfigAt: Long
        get() = sharedPreferences.getLong("${PREFIX_ADROP}lastConfigAt", 0)

    /**
     * Defaults to true when the key was never written.
     */
    val isActive: Boolean
        get() = sharedPreferences.getBoolean("${PREFIX_ADROP}active", true)

    val themeMode: String
        get() = sharedPreferences.getString("${PREFIX_ADROP}themeMode", "AUTO") ?: "AUTO"

    fun saveBackfill(kind: String, unit: String, external: String) {
        // Key example: kind banner and unit u1 give adrop_backfill_banner:u1.
        putString("${PREFIX_BACKFILL}$kind:$unit", external)
    }

    fun clearBackfill() {
        // Each matching key gets its own editor and commit, so each removal is written before the
        // next one starts.
        sharedPreferences.all.keys
            .filter { it.startsWith(PREFIX_BACKFILL) }
            .forEach { key ->
                val editor = sharedPreferences.edit()
                editor.remove(key)
                editor.commit()
            }
    }

    private fun putString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.commit()
    }

    /**
     * Unlike putString, this is public and takes the full key, so callers supply any prefix
     * themselves.
     */
    fun putLong(key: String, value: Long) {
        val editor = sharedPreferences.edit()
        editor.putLong(key, value)
        editor.commit()
    }

}
