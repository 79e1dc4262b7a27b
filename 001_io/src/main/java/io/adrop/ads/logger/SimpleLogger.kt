/*
 * Logs messages at error level, tagged with the class's simple name, except in production.
 */
package io.adrop.ads.logger

import android.util.Log
import io.adrop.ads.Adrop

internal class SimpleLogger(val klass: Class<*>) {

    fun log(message: String) {
        if (Adrop.isProduction()) return

        Log.e("Adrop::${klass.simpleName}", message)
    }
}
