/*
 * Writes info and error logs tagged "Adrop::" plus the class's simple name, suppressed entirely in
 * production.
 */
package io.adrop.ads

import android.util.Log

internal class TagLogger(val klass: Class<*>) {
    fun info(message: String) {
        if (Adrop.isProduction) return
        Log.i("Adrop::${klass.simpleName}", message)
    }

    fun error(message: String) {
        if (Adrop.isProduction) return
        Log.e("Adrop::${klass.simpleName}", message)
    }
}
