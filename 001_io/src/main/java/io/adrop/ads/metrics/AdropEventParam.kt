/*
 * Builds typed key-value pairs into one JSONObject through a chained Builder and wraps it as an
 * event parameter whose toString gives the JSON text that AdropMetrics.logEvent sends.
 */
package io.adrop.ads.metrics

import io.adrop.ads.logger.SimpleLogger
import org.json.JSONObject

data class AdropEventParam(private val params: JSONObject) {

    class Builder {

        private val obj = JSONObject()

        fun putBoolean(key: String, value: Boolean): Builder {
            obj.put(key, value)
            return this
        }

        fun putInt(key: String, value: Int): Builder {
            obj.put(key, value)
            return this
        }

        fun putFloat(key: String, value: Float): Builder {
            obj.put(key, value)
            return this
        }

        fun putString(key: String, value: String): Builder {
            obj.put(key, value)
            return this
        }

        fun putLong(key: String, value: Long): Builder {
            // A long above 2^53 − 1 cannot round-trip exactly through a double, so it is logged
            // and the key left out, while the chain continues.
            if (value > MAX_SAFE_INTEGER) {
                SimpleLogger(Builder::class.java)
                    .log("value($value) exceeds max safe integer($MAX_SAFE_INTEGER)")
                return this
            }
            obj.put(key, value)
            return this
        }

        fun build(): AdropEventParam {
            // The builder's own object is passed on, not a copy, so later put calls on this
            // builder also change the built param.
            return AdropEventParam(obj)
        }
    }

    override fun toString(): String {
        return params.toString()
    }

    private companion object {
        private const val MAX_SAFE_INTEGER = 9007199254740991L
    }
}
