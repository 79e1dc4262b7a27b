/*
 * Validates event parameters into a JSON object through a fluent builder, then turns them back
 * into plain Kotlin maps and lists. Each put method on Builder first checks the key length, and
 * for strings and longs also checks a value limit. When a check fails, the method logs an error
 * and returns the builder unchanged, so a chained call carries on without that entry. putItems
 * nests other built params as a JSON array under a fixed key. toMap walks the stored JSON
 * recursively, dropping JSON nulls and widening floats.
 */
package io.adrop.ads.metrics

import io.adrop.ads.TagLogger
import org.json.JSONArray
import org.json.JSONObject

data class AdropEventParam(private val params: JSONObject) {
    companion object {
        /**
         * Keys must be 1 to 64 characters; isKeyValid enforces this for every put method except
         * putItems.
         */
        private const val KEY_MAX_LENGTH = 64
        /**
         * Applied only to string values, in putString.
         */
        private const val VALUE_MAX_LENGTH = 1024
        /**
         * Fixed key written by putItems; since JSONObject.put replaces an existing mapping, a user
         * key named "items" and the item list overwrite each other.
         */
        private const val KEY_ITEMS = "items"
        
        /**
         * Maximum safe integer value
         */
        const val MAX_SAFE_INTEGER: Long = 9_007_199_254_740_991L
    }

    class Builder {
        companion object {
            private val logger = TagLogger(Builder::class.java)
        }

        private val obj = JSONObject()

        /**
         * A 65-character key or an empty key is logged and rejected, and the caller returns the
         * builder without putting anything.
         */
        private fun isKeyValid(key: String): Boolean {
            if (key.isEmpty() || key.length > KEY_MAX_LENGTH) {
                logger.error("key length(${key.length}) is invalid (must be 1..$KEY_MAX_LENGTH)")
                return false
            }
            return true
        }

        fun putBoolean(key: String, value: Boolean): Builder {
            if (!isKeyValid(key)) return this
            obj.put(key, value)
            return this
        }

        fun putInt(key: String, value: Int): Builder {
            if (!isKeyValid(key)) return this
            // Int is always within safe range (-2^31 to 2^31-1)
            obj.put(key, value)
            return this
        }

        fun putFloat(key: String, value: Float): Builder {
            if (!isKeyValid(key)) return this
            obj.put(key, value)
            return this
        }

        fun putString(key: String, value: String): Builder {
            if (!isKeyValid(key)) return this
            // Length counts UTF-16 chars via String.length; a 1025-char value is dropped whole,
            // not truncated.
            if (value.length > VALUE_MAX_LENGTH) {
                logger.error("value length(${value.length}) exceeds max length($VALUE_MAX_LENGTH)")
                return this
            }
            obj.put(key, value)
            return this
        }

        fun putLong(key: String, value: Long): Builder {
            if (!isKeyValid(key)) return this
            // Values above MAX_SAFE_INTEGER are dropped rather than clamped.
            if (value > MAX_SAFE_INTEGER) {
                logger.error("value($value) exceeds max safe integer($MAX_SAFE_INTEGER)")
                return this
            }
            obj.put(key, value)
            return this
        }

        /**
         * Each item's JSON object is added to the array as it is; calling this twice replaces the
         * earlier array under the same key.
         */
        fun putItems(items: List<AdropEventParam>): Builder {
            val jsonArray = JSONArray()
            for (item in items) {
                jsonArray.put(item.params)
            }
            obj.put(KEY_ITEMS, jsonArray)
            return this
        }

        fun build(): AdropEventParam {
            // The builder's own JSONObject is wrapped, so the built param holds the same object
            // the put calls filled.
            return AdropEventParam(obj)
        }
    }

    /**
     * Converts the parameters to a Map<String, Any>, skipping JSON null values.
     */
    fun toMap(): Map<String, Any> {
        return jsonObjectToMap(params)
    }

    private fun jsonObjectToMap(jsonObject: JSONObject): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        for (key in jsonObject.keys()) {
            val value = jsonObject.get(key)
            // Skipping JSON nulls keeps the map free of null values, as the Map<String, Any>
            // return type requires.
            if (value == JSONObject.NULL) continue
            map[key] = convertValue(value)
        }
        return map
    }

    private fun jsonArrayToList(jsonArray: JSONArray): List<Any> {
        val list = mutableListOf<Any>()
        for (i in 0 until jsonArray.length()) {
            val value = jsonArray.get(i)
            // Null elements are removed rather than kept, so later positions shift: [1, null, 2]
            // becomes [1, 2].
            if (value != JSONObject.NULL) {
                list.add(convertValue(value))
            }
        }
        return list
    }

    private fun convertValue(value: Any): Any {
        // Nested objects and arrays, such as the list under "items", recurse into Map and List, so
        // no org.json type is left at any depth of the result.
        return when (value) {
            is JSONObject -> jsonObjectToMap(value)
            is JSONArray -> jsonArrayToList(value)
            // Float values are widened to Double
            is Float -> value.toDouble()
            else -> value
        }
    }

    override fun toString(): String {
        return params.toString()
    }
}
